/*
 * Row of page dots for the emoji pager. initIndicator rebuilds one dot per page with the first
 * selected, and playByStartPointToNext moves the selected image from one dot to another. Tapping a
 * dot moves the inner pager to that page. Both pagers come from setBaseVP, and while this view
 * handles a touch it turns off scrolling of the outer pager when that pager is an
 * EmotionViewPager. playByStartPointToNext needs initIndicator to have run with enough dots for
 * both indexes.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 表情界面小圆点容器，用来动态生成小圆点
 *
 */
public class EmoIndicatorView extends LinearLayout {
    private Context mContext;

    /**
     * One image per dot in page order; null until initIndicator runs.
     */
    private ArrayList<ImageView> mImageViews;

    //小圆点大小
    private int pointSize;
    //小圆点左边距
    private int marginLeft;
    //小圆点自身内边距
    private int pointPadding;
    //小圆点自身内边距(dp)
    private int padding = 6;
    //小圆点的左边距(dp)
    private int marginSize = 5;

    //外层ViewPager
    private ViewPager baseVP;
    //内层表情分页ViewPager
    private ViewPager innerVP;

    public EmoIndicatorView(Context context) {
        this(context, null);
    }

    public EmoIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        //小圆点大小
        pointSize = getResources().getDimensionPixelSize(R.dimen.implus_input_emoji_indicator_height);
        //小圆点左边距
        marginLeft = DensityUtils.dp2px(context, marginSize);
        //小圆点自身内边距
        pointPadding = DensityUtils.dp2px(context, padding);
    }

    public void initIndicator(int count) {
        // Clears the old list and views first, so calling again with a new page count replaces the
        // dots instead of appending.
        mImageViews = new ArrayList<>();
        removeAllViews();
        //重新加载小圆点指示器
        for (int i = 0; i < count; i++) {
            ImageView emoIndicatorPoint = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);
            //第一个小圆点无左边距，其他小圆点有左边距
            if (i != 0) {
                params.leftMargin = marginLeft;
            }
            //小圆点自身内部内边距
            emoIndicatorPoint.setPadding(pointPadding, pointPadding, pointPadding, pointPadding);
            emoIndicatorPoint.setLayoutParams(params);
            //第一个小圆点选中状态
            if (i == 0) {
                emoIndicatorPoint.setImageResource(R.drawable.implus_input_emoji_indicator_select);
            } else {
                //其他小圆点未选中状态
                emoIndicatorPoint.setImageResource(R.drawable.implus_input_emoji_indicator_normal);
            }
            mImageViews.add(emoIndicatorPoint);
            // Copied to a final local so each dot's listener jumps to its own page.
            final int current = i;
            emoIndicatorPoint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (innerVP != null) {
                        // The one-argument call animates, and a change of page fires the pager's
                        // page-change listeners, which the base fragment uses to move the dots.
                        innerVP.setCurrentItem(current);
                    }
                }
            });

            addView(emoIndicatorPoint);
        }
    }

    public void setBaseVP(ViewPager baseVP, ViewPager innerVP) {
        this.baseVP = baseVP;
        this.innerVP = innerVP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a finger is on the dots the outer pager cannot swipe; it is enabled again on
        // ACTION_UP or ACTION_CANCEL, or at once when this view does not take the touch.
        boolean handled = super.onTouchEvent(ev);
        // A null outer pager, or one that is not an EmotionViewPager, is left alone.
        if (baseVP instanceof EmotionViewPager) {
            int action = ev.getActionMasked();
            ((EmotionViewPager) baseVP).setScrollable(!handled || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL);
        }
        return handled;
    }

    /**
     * 在各个小圆点位置之间移动，状态发生改变
     *
     * @param startPoint
     * @param endPoint
     */
    public void playByStartPointToNext(int startPoint, int endPoint) {
        // Keeps negative indexes away from the list lookups; both positions must also be below the
        // dot count.
        if (startPoint < 0 || endPoint < 0 || endPoint == startPoint) {
            startPoint = 0;
            endPoint = 0;
        }
        ImageView startIV, endIV;
        startIV = mImageViews.get(startPoint);
        endIV = mImageViews.get(endPoint);
        // Example: moving from page 1 to page 2 gives dot 2 the selected image and dot 1 the
        // normal one.
        endIV.setImageResource(R.drawable.implus_input_emoji_indicator_select);
        startIV.setImageResource(R.drawable.implus_input_emoji_indicator_normal);
    }
}
