/*
 * Shows browsing-history cards in a pager where each page is a fixed-width card centred in a
 * full-width frame. A negative page margin makes neighbouring cards overlap and peek in from both
 * sides, and a page transformer shrinks and fades each page by its distance from the centre.
 * setHistoryInfos copies the given list into historyInfos and installs a fresh adapter, because
 * the adapter reads that list directly for its count and its items. Tapping a side card scrolls to
 * it, while tapping the current card notifies the listener and sends a trace event.
 */
package ctrip.android.view.h5.view.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.view.history.services.HistoryInfo;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryViewPager extends ViewPager implements View.OnClickListener {
    public HistoryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryViewPager(Context context) {
        super(context);
        init();
    }

    public void init() {
        screenWith = getResources().getDisplayMetrics().widthPixels;
        pageDex = DeviceUtil.getPixelFromDip(10);
        // The card takes 7/8.4 of the width left after both side gaps. For example, on a 1080px
        // screen where getPixelFromDip(10) gives 30, this is (1080 - 60) * 7 / 8.4 = 850.
        pageWidth = (screenWith - 2 * pageDex) * 7 / 8.4f;
        // With the numbers above the margin is -(1080 - 850 + 60) = -290, which pulls neighbouring
        // pages inward so their edges show beside the current card.
        setPageMargin(-(int) (screenWith - pageWidth + 2 * pageDex));
        setAdapter(new DemoPagerAdapter());
        // Keeps three pages on each side attached, so the peeking neighbours are already built
        // when the user swipes.
        setOffscreenPageLimit(3);
    }

    class DemoPagerAdapter extends PagerAdapter {

        public DemoPagerAdapter() {
            // The transformer is set from the adapter constructor, so every adapter that
            // setHistoryInfos creates registers it on the pager again.
            setPageTransformer(false, new HistoryCardTrans());
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages, so instantiateItem is never asked for an
            // index into it.
            return CommonUtil.isListEmpty(historyInfos) ? 0 : historyInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) pageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            // The frame is the page object the transformer receives, and the transformer sets its
            // real alpha from its offset.
            frameLayout.setAlpha(0);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.history_view_pager, null);
            view.setLayoutParams(lp);
            frameLayout.addView(view);
            container.addView(frameLayout);
            // The position stored as the tag is what onClick reads to pick the item. The listener
            // is set on the inner card, so taps on the frame around the card are not handled.
            view.setTag(position);
            view.setOnClickListener(HistoryViewPager.this);
            new HistoryCardViewHolder(view).display(historyInfos.get(position));
            return frameLayout;
        }

        private class HistoryCardTrans implements ViewPager.PageTransformer {

            @Override
            public void transformPage(View page, float position) {
                // At offset 0 the page is at scale 1 and alpha 1. At offset ±0.5 it is at scale
                // 0.85 and alpha 0.5. At offset ±1 it is at scale 0.7 and alpha 0.
                float rate = 1.0f - (Math.abs(position) * scaleRate);
                page.setScaleY(rate);
                page.setScaleX(rate);
                page.setAlpha(1.0f - Math.abs(position));
            }
        }

    }

    private static class HistoryCardViewHolder {
        public TextView titleView;

        public ImageView imageView;

        public TextView priceView;

        public TextView unitView;

        public HistoryCardViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.title);
            priceView = (TextView) view.findViewById(R.id.price);
            unitView = (TextView) view.findViewById(R.id.unit);
        }

        public void display(HistoryInfo info) {
            CtripImageLoader.getInstance().displayImage(info.picURL, imageView, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.history_default_icon) // 默认图片
                    .showImageForEmptyUri(R.drawable.history_default_icon) // Uri为空的时候显示的图片
                    .showImageOnFail(R.drawable.history_default_icon) // 不是图片的时候显示的图片
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .build());

            titleView.setText(info.title);
            // The price line and its unit are shown only for a positive price. Whole values drop
            // the decimal part, so 99.0 shows as "99" and 99.5 as "99.5", after a prefix at size
            // 13.
            if (info.price > 0) {
                SpannableStringBuilder sp = new SpannableStringBuilder(ResoucesUtils.getSizeString("\uffe5", 13));
                sp.append(ResoucesUtils.getBlodString((info.price % 1 == 0 ? String.valueOf((long) info.price) : String.valueOf(info.price)) + ""));
                priceView.setText(sp);
                ResoucesUtils.setVisibility(priceView, View.VISIBLE);
                ResoucesUtils.setVisibility(unitView, View.VISIBLE);
            } else {
                ResoucesUtils.setVisibility(priceView, View.GONE);
                ResoucesUtils.setVisibility(unitView, View.GONE);
            }
        }
    }

    private List<HistoryInfo> historyInfos = new ArrayList<>();
    private int screenWith;
    private float pageWidth;
    private float pageDex = 10;
    /**
     * The shrink applied per unit of page offset in HistoryCardTrans.
     */
    private static final float scaleRate = 0.3f;

    @Override
    public void onClick(View v) {

        Map<String, String> map = new HashMap<>();
        // The tag is the Integer position set in instantiateItem, and it is null for a view that
        // never had one set.
        Integer tag = (Integer) v.getTag();
        if (tag == null) {
            LogUtil.e("view tag position is null");
            return;
        }
        // Only the card already in the centre counts as a selection; a tap on a side card just
        // animates to it.
        if (getCurrentItem() != tag) {
            setCurrentItem(tag, true);
            return;
        }
        // With no listener set, the tap is neither delivered nor logged.
        if (historyInfoListener != null) {
            HistoryInfo info = historyInfos.get(tag);
            historyInfoListener.onHistoryInfoClicked(info);
            map.put("bizType", info.bizType);
            map.put("productId", info.productId);
            UBTLogUtil.logDevTrace("history_component_clicked", map);
        }
    }

    public void setHistoryInfoListener(HistoryInfoListener historyInfoListener) {
        this.historyInfoListener = historyInfoListener;
    }

    private HistoryInfoListener historyInfoListener;

    /**
     * The caller's list is copied, so later changes to it do not reach the pager. A null argument
     * leaves the pager empty.
     */
    public void setHistoryInfos(List<HistoryInfo> infos) {
        historyInfos.clear();
        if (infos != null) {
            historyInfos.addAll(infos);
        }
        setAdapter(new DemoPagerAdapter());
        // Returns to the first card only when there is something to show.
        if (!CommonUtil.isListEmpty(historyInfos)) {
            setCurrentItem(0);
        }
    }

}
