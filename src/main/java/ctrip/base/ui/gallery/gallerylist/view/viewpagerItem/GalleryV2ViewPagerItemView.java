/*
 * Shows one page of a photo gallery pager: a single-select bar of second-level tags laid over a
 * two-column image grid, plus a back-to-top button. setData reads a first-level model and copies
 * each second key's image list into secondCallBackMap. When tags are shown, it waits for the tag
 * bar's first layout to learn its height before binding the first key; otherwise it binds at once
 * with no header. updateBindData builds mCurrData and hands it to updateImageListView, which
 * creates the grid on the first call and refreshes it on later ones. Scroll listeners toggle the
 * back-to-top button and slide the tag bar out and back, sharing scrolledDistance and
 * flowLayoutVisible with animateShowFlowLayout.
 */
package ctrip.base.ui.gallery.gallerylist.view.viewpagerItem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.GalleryV2LogUtil;
import ctrip.base.ui.gallery.gallerylist.GalleryV2ItemListDecoration;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Util;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageItemClickCallBackModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageSecondTagModel;
import ctrip.base.ui.gallery.gallerylist.view.flow.FlowLayout;
import ctrip.base.ui.gallery.gallerylist.view.flow.TagAdapter;
import ctrip.base.ui.gallery.gallerylist.view.flow.TagFlowLayout;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's listener for image, "more" and tips clicks, and as the click listener
 * for the back-to-top button.
 */
public class GalleryV2ViewPagerItemView extends LinearLayout implements GalleryV2ItemListAdapter.ImageItemClickListener, View.OnClickListener {
    private static final int SPAN_COUNT = 2;
    private static final int DEFAULT_LOADMORE_COUNT = Integer.MAX_VALUE;
    private GalleryV2SetInfo mSetInfo;
    private TagFlowLayout mFlowLayout;
    private RecyclerView mRecyclerView;
    private GalleryV2ItemListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Rows for the grid, rebuilt on every bind: an optional header cell, the images, then an
     * optional tips cell.
     */
    private List<GalleryV2ImageItem> mCurrData = new ArrayList<>();
    private View toTopImage;
    /**
     * Maps each second-level key to its image list, in the iteration order of secondTagModelMap.
     */
    private Map<String, List<GalleryV2ImageItem>> secondCallBackMap;
    private GalleryV2Activity.ImageItemCallBack imageItemCallBack;
    private LinkedHashMap<String, ImageSecondTagModel> secondTagModelMap;
    private Map<String, Integer> limitMap = new HashMap<String, Integer>();
    /**
     * Measured height of the tag bar, passed to the adapter as the header height; 0 when the bar
     * is hidden.
     */
    private int flowHeight;
    private boolean isShowSecondNum;
    boolean isShowSecondTagView;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int itemCount = layoutManager.getChildCount();
            // Worked example with 8 attached children: first position 8 shows the button, 6 hides
            // it, and 7 changes nothing, which gives a dead band around the threshold.
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            // show the "back to top" button once the first screen has been scrolled past
            if (toTopImage != null && firstPos > itemCount - 1 && toTopImage.getVisibility() != View.VISIBLE) {
                toTopImage.setVisibility(View.VISIBLE);
            } else if (toTopImage != null && firstPos < itemCount - 1 && toTopImage.getVisibility() == View.VISIBLE) {
                toTopImage.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Scroll accumulated against the bar's current state (downward while shown, upward while
     * hidden), reset whenever the bar toggles.
     */
    private int scrolledDistance = 0;
    /**
     * Starts false and is set true in setData, because the bar begins at translation 0.
     */
    private boolean flowLayoutVisible = false;

    private void animateShowFlowLayout() {
        // Does nothing when there is no tag bar or when the bar is already showing, so repeated
        // calls after scrolls to the top are harmless.
        if (isShowSecondTagView && !flowLayoutVisible) {
            mFlowLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).setDuration(300)
                    .start();
            flowLayoutVisible = true;
            scrolledDistance = 0;
        }
    }

    public GalleryV2ViewPagerItemView(Context context, GalleryV2SetInfo setInfo,
                                      GalleryV2Activity.ImageItemCallBack imageItemCallBack) {
        super(context);
        mSetInfo = setInfo;
        this.imageItemCallBack = imageItemCallBack;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_view_galleryv2_viewpager_item, this, true);
        mFlowLayout = view.findViewById(R.id.gallery_item_flow_layout);
        mRecyclerView = view.findViewById(R.id.gallery_item_rv);
        toTopImage = view.findViewById(R.id.gallery_item_to_top);
        // A null setInfo turns off the counts shown in the tag labels.
        isShowSecondNum = mSetInfo == null ? false : mSetInfo.isShowSecondNum();
        // Added with addOnScrollListener, so it keeps running next to the listener that setData
        // installs later through setOnScrollListener.
        mRecyclerView.addOnScrollListener(scrollListener);
        toTopImage.setOnClickListener(this);
    }

    /**
     * Logs only when the hosting context is the gallery activity, since the base log map comes
     * from it.
     */
    private void logSelectedTab(String key) {
        if (getContext() instanceof GalleryV2Activity) {
            GalleryV2LogUtil.tabClickLog(((GalleryV2Activity) getContext()).getLogBaseMap(), "secondary", key);
        }
    }

    private void logShowTab(List<String> keyList) {
        if (getContext() instanceof GalleryV2Activity) {
            if (keyList != null) {
                GalleryV2LogUtil.secondaryTabListShowLog(((GalleryV2Activity) getContext()).getLogBaseMap(), keyList);
            }
        }
    }

    private void updateBindData(String secondKey) {
        // Does nothing until setData has built secondCallBackMap.
        if (secondCallBackMap != null && secondCallBackMap.keySet() != null) {
            mCurrData.clear();
            // The header cell stands in for the area covered by the overlaid tag bar; the adapter
            // receives its height as flowHeight.
            if (isShowSecondTagView) {
                GalleryV2ImageItem tab = new GalleryV2ImageItem();
                tab.setCellStyleType("image_header");
                mCurrData.add(tab);
            }
            // With tags on, only the selected key's images are shown. Otherwise every key's list
            // is joined in map order. If tags are on but there are no keys, the key is null and no
            // images are added.
            if (mSetInfo != null && mSetInfo.isShowSecondTag()) {
                List<GalleryV2ImageItem> currentData = secondCallBackMap.get(secondKey);
                if (currentData != null) {
                    mCurrData.addAll(currentData);
                }
            } else {
                for (String key : secondCallBackMap.keySet()) {
                    List<GalleryV2ImageItem> currentData = secondCallBackMap.get(key);
                    if (currentData != null) {
                        mCurrData.addAll(currentData);
                    }
                }
            }
            if (mSetInfo != null && !TextUtils.isEmpty(mSetInfo.getTipsText())) {
                GalleryV2ImageItem tips = new GalleryV2ImageItem();
                tips.setCellStyleType("tips_cell");
                mCurrData.add(tips);
            }
            updateImageListView();
        }
    }

    private void updateImageListView() {
        if (mAdapter == null) {
            // First bind: builds the adapter and a vertical grid with SPAN_COUNT columns. The 2dp
            // negative left padding pairs with the 2dp item decoration.
            mAdapter = new GalleryV2ItemListAdapter(this, this, mSetInfo, flowHeight);
            mAdapter.setData(mCurrData);
            mLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            int space = DeviceUtil.getPixelFromDip(2);
            mRecyclerView.setPadding(-space, 0, 0, 0);
            GalleryV2ItemListDecoration mDecoration = new GalleryV2ItemListDecoration(space);
            mRecyclerView.addItemDecoration(mDecoration);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Cells the adapter marks with isOneSpan fill the whole row (2 spans); every
                    // other cell takes one column, so images sit two per row.
                    return mAdapter.isOneSpan(position) ? mLayoutManager.getSpanCount() : 1;
                }

            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Later binds, such as a tag switch, reuse the adapter: they update the header height,
            // swap in the new rows and jump back to the top. After 100 ms the tag bar slides back
            // in so it is visible above the first row.
            mAdapter.setHeaderHeght(flowHeight);
            mAdapter.setData(mCurrData);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateShowFlowLayout();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toTopImage) {
            // Hides the button at once instead of waiting for the scroll listener, then jumps to
            // the top and re-shows the tag bar after 100 ms.
            toTopImage.setVisibility(View.GONE);
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateShowFlowLayout();
                }
            }, 100);
        }
    }

    @Override
    public void onClickImage(String secondKey, int position, GalleryV2ImageItem imageItem) {
        // Ignores keys missing from secondTagModelMap, so both the callback and the detail screen
        // always get a list.
        if (secondTagModelMap.get(secondKey) == null) {
            return;
        }
        // Stops any fling before handing off, so the grid does not keep moving behind the detail
        // screen.
        mRecyclerView.stopScroll();
        if (imageItemCallBack != null) {
            ImageItemClickCallBackModel model = new ImageItemClickCallBackModel();
            model.imageItem = imageItem;
            // The callback gets the clicked item together with the full list of its key, not the
            // rows currently shown.
            model.listImageItems = secondTagModelMap.get(secondKey).getImageItemList();
            imageItemCallBack.onImageItemClick(model);
        }
        GalleryV2Util.enterPicsDetail(getContext(), imageItem,
                secondTagModelMap.get(secondKey).getImageItemList(), mSetInfo);
    }

    @Override
    public void onClickMore(String secondKey, int position) {
        // Rebinds the list for the key whose "more" cell was clicked.
        int limit = limitMap.get(secondKey) == null ? DEFAULT_LOADMORE_COUNT : limitMap.get(secondKey);
        limitMap.put(secondKey, limit + DEFAULT_LOADMORE_COUNT);
        updateBindData(secondKey);
    }

    @Override
    public void onClickTips(int position) {

    }

    public void setData(ImageFirstTagModel firstModel) {
        if (firstModel == null) {
            return;
        }
        secondTagModelMap = firstModel.getAllData();
        String defaultSecondKey = null;
        List<String> secondKeyNumList = new ArrayList<>();
        List<String> secondKeyList = new ArrayList<>();
        if (secondTagModelMap != null) {
            secondCallBackMap = new LinkedHashMap<>();
            for (String key : secondTagModelMap.keySet()) {
                if (TextUtils.isEmpty(defaultSecondKey)) {
                    defaultSecondKey = key;
                }
                secondCallBackMap.put(key, secondTagModelMap.get(key).getImageItemList());
                // Labels run parallel to secondKeyList. With counts on, a key "Room" holding 12
                // images becomes "Room(12)".
                secondKeyNumList.add(key + (isShowSecondNum ? "(" + secondTagModelMap.get(key).getCount() + ")" : ""));
                secondKeyList.add(key);
            }
        }
        // The bar is shown only when there is at least one key and setInfo asks for second tags.
        isShowSecondTagView = secondKeyList.size() > 0 && mSetInfo != null && mSetInfo.isShowSecondTag();
        if (isShowSecondTagView) {
            flowLayoutVisible = true;
            mFlowLayout.setVisibility(View.VISIBLE);
            // Replaces the single listener slot with the hide/show logic. The back-to-top listener
            // added in initView stays active.
            mRecyclerView.setOnScrollListener(new ScrollListenerForFlowLayout());
            mFlowLayout.setMaxSelectCount(1);
            HashSet<Integer> defaultTag = new HashSet<Integer>();
            // Preselects index 0, which matches defaultSecondKey, the first key in iteration
            // order.
            defaultTag.add(0);
            TagAdapter tagAdapter = new TagAdapter<String>(secondKeyNumList, defaultTag){

                @Override
                public View getView(FlowLayout parent, int position, String secondKeyNum) {
                TextView view = (TextView) LayoutInflater.from(GalleryV2ViewPagerItemView.this.getContext()).inflate(R.layout.common_view_galleryv2_flow_tab_item, mFlowLayout, false);
                view.setText(secondKeyNum);
                return view;
                }
            };
            mFlowLayout.setAdapter(tagAdapter);
            mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Looks up the key by position in secondKeyList, not by the label text, which
                    // may carry a count suffix.
                    String secondKey = secondKeyList.get(position);
                    updateBindData(secondKey);
                    logSelectedTab(secondKey);
                    return true;
                }
            });
            final String finalDefaultSecondKey = defaultSecondKey;
            mFlowLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // Removes itself first so it runs only on the first layout. Later layout
                    // changes neither re-measure nor rebind.
                    mFlowLayout.removeOnLayoutChangeListener(this);
                    // The first bind waits for this point, because the header height must equal
                    // the bar's measured height.
                    flowHeight = mFlowLayout.getHeight();
                    updateBindData(finalDefaultSecondKey);
                }
            });
        } else {
            mFlowLayout.setVisibility(View.GONE);
            // With no tag bar, there is no header offset and the data binds at once.
            flowHeight = 0;
            updateBindData(defaultSecondKey);
        }
    }

    /**
     * Installed only when the tag bar is shown. It hides the bar by translating it up by its own
     * height and shows it again through animateShowFlowLayout.
     */
    class ScrollListenerForFlowLayout extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // hide the tag bar after scrolling down past its height, show it again after scrolling back up
            if (scrolledDistance > mFlowLayout.getHeight() && flowLayoutVisible) {
                mFlowLayout.animate().translationY(-mFlowLayout.getHeight()).setDuration(300).setInterpolator(new AccelerateInterpolator(2)).start();
                flowLayoutVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance <= -(mFlowLayout.getHeight()-6) && !flowLayoutVisible) {
                animateShowFlowLayout();
            }
            // Scroll in the other direction is not counted, so reversing does not cancel progress
            // toward the next toggle.
            if ((flowLayoutVisible && dy > 0) || (!flowLayoutVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        }
    }
}
