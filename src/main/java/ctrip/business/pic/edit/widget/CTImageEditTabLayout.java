/*
 * Horizontally scrolling bottom bar that holds one CTImageEditTabItemView per Model, in list
 * order. setTabItems rebuilds the whole bar: it clears the old items, resets the scroll position,
 * sizes the container from the item count, then adds items of equal width. setEnableState dims or
 * restores every item.
 */
package ctrip.business.pic.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

/**
 * @Package: ctrip.business.pic.edit.widget
 * @Description:图片编辑，底部按钮布局
 * @关键类：CTImageEditTabLayout
 * @描述: 底部按钮布局
 */
public class CTImageEditTabLayout extends HorizontalScrollView {

    private LinearLayout mContainerLl;

    public CTImageEditTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void addTabItem(View itemView) {
        mContainerLl.addView(itemView);
    }

    private static int getContentWidth() {
        // Screen width minus 20 dp, shared by the item width rules.
        return DeviceUtil.getScreenWidth() - DeviceUtil.getPixelFromDip(20);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.common_image_edit_bottom_tab_layout, this, true);
        mContainerLl = rootView.findViewById(R.id.image_edit_tab_container_ll);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void clear() {
        scrollTo(0, 0);
        mContainerLl.removeAllViews();
    }

    /**
     * Only tab item children are touched; any other child view is skipped.
     */
    public void setEnableState(boolean enable) {
        int childCount = mContainerLl.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mContainerLl.getChildAt(i);
            if (childView instanceof CTImageEditTabItemView) {
                ((CTImageEditTabItemView)childView).setEnableState(enable);
            }
        }
    }

    public void setTabItems(List<Model> modes) {
        clear();
        int size = modes.size();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContainerLl.getLayoutParams();

        // Up to five items fill a screen-wide, centred container; with more, the container wraps
        // its content so the bar can scroll.
        if (size <= 5) {
            layoutParams.width = DeviceUtil.getScreenWidth();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        mContainerLl.setLayoutParams(layoutParams);

        //各item宽度
        int itemWidth = size == 2 ? DeviceUtil.getPixelFromDip(120) : size == 3 ? Math.min(DeviceUtil.getPixelFromDip(115), getContentWidth() / 3) : size == 4 ? getContentWidth() >> 2 : size == 5 ? getContentWidth() / 5 : (int) (getContentWidth() / 5.5F);

        for (int i = 0; i < size; i++) {
            CTImageEditTabItemView view = new CTImageEditTabItemView(getContext());
            view.setView(modes.get(i).mode);

            // Each item keeps the computed width and fills the bar's height.
            LayoutParams p = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(p);
            view.setOnClickListener(modes.get(i).onClickListener);

            addTabItem(view);
        }
    }

    /**
     * Pairs a mode with its click listener; each Model becomes one tab.
     */
    public static class Model {
        public CTImageEditMode mode;
        public View.OnClickListener onClickListener;

        public Model(CTImageEditMode mode, View.OnClickListener onClickListener) {
            this.mode = mode;
            this.onClickListener = onClickListener;
        }
    }

}
