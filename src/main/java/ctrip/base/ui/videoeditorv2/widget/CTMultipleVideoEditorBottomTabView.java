/*
 * Horizontally scrolling tab bar for the editor's bottom menu. setTabItems rebuilds the row from
 * tab models and sizes each item by how many tabs there are. Up to five tabs fill the screen width
 * and are centred; more tabs wrap their content and scroll. Item clicks go straight to the given
 * OnTabSelectedListener.
 */
package ctrip.base.ui.videoeditorv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorTabModel;
import ctrip.business.pic.edit.widget.CTImageEditTabItemView;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

public class CTMultipleVideoEditorBottomTabView extends HorizontalScrollView {
    /**
     * Row that holds the tab item views; all adds, removals and enable changes go through it.
     */
    private LinearLayout mContainerLl;

    public CTMultipleVideoEditorBottomTabView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CTMultipleVideoEditorBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void addTabItem(View view) {
        mContainerLl.addView(view);
    }

    private int getContentWidth() {
        return DeviceUtil.getScreenWidth();
    }

    /**
     * Width per tab, based on the screen width. On a 1080 px screen: 4 tabs give 270, 5 give 216,
     * and 6 or more give 1080/5.5 = 196 (truncated), so about five and a half tabs are visible and
     * the row clearly scrolls. With 2 tabs the width is a fixed 120 dp; with 3 it is 115 dp capped
     * at a third of the screen.
     */
    private int getTabItemWidth(int size) {
        if (size == 2) {
            return DeviceUtil.getPixelFromDip(120f);
        } else if (size == 3) {
            return Math.min(DeviceUtil.getPixelFromDip(115f), getContentWidth() / 3);
        } else if (size == 4) {
            return getContentWidth() >> 2;
        } else if (size == 5) {
            return getContentWidth() / 5;
        }
        return (int) (getContentWidth() / 5.5f);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_bottom_tab_layout, this, true);
        mContainerLl = (LinearLayout) view.findViewById(R.id.video_content_editor_tab_container_ll);
        // Hides the overscroll glow and the scrollbar, so the bar looks like a plain row.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Resets the scroll position as well as removing items, so a rebuilt row starts at its left
     * edge.
     */
    public void clear() {
        scrollTo(0, 0);
        mContainerLl.removeAllViews();
    }

    public void refreshWidth() {
        // Counts and resizes only CTImageEditTabItemView children of this scroll view itself, not
        // of the inner row.
        int showCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CTImageEditTabItemView) {
                showCount++;
            }
        }
        int tabItemWidth = getTabItemWidth(showCount);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CTImageEditTabItemView) {
                FrameLayout.LayoutParams layoutParams = new LayoutParams(tabItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(layoutParams);
            }
        }
    }

    public void setEnableState(boolean isEnable) {
        for (int i = 0; i < mContainerLl.getChildCount(); i++) {
            View itemView = mContainerLl.getChildAt(i);
            if (itemView instanceof CTImageEditTabItemView) {
                CTImageEditTabItemView tabItemView = (CTImageEditTabItemView) itemView;
                tabItemView.setEnableState(isEnable);
            }
        }

    }

    /**
     * The list must not be null, and neither must the listener, because the click handler calls it
     * without a null check. Calling this again fully replaces the earlier tabs.
     */
    public void setTabItems(List<CTMultipleVideoEditorTabModel> tabModelList, final OnTabSelectedListener listener) {
        clear();
        int size = tabModelList.size();
        int tabItemWidth = getTabItemWidth(size);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mContainerLl.getLayoutParams();
        // Five or fewer tabs fit on screen, so the row fills the width and is centred. Wider sets
        // wrap their content, so the scroll view can scroll them.
        if (size <= 5) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mContainerLl.setLayoutParams(layoutParams);
        for (int i = 0; i < size; i++) {
            CTMultipleVideoEditorBottomTabItem tabItem = new CTMultipleVideoEditorBottomTabItem(getContext());
            final CTMultipleVideoEditorTabModel tabModel = tabModelList.get(i);
            tabItem.setView(tabModel);
            FrameLayout.LayoutParams itemParams = new LayoutParams(tabItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each item fills the bar's height and is centred vertically in the row.
            itemParams.gravity = Gravity.CENTER_VERTICAL;
            tabItem.setLayoutParams(itemParams);
            tabItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBottomTabSelected(tabModel);
                }
            });
            addTabItem(tabItem);
        }
    }

    public interface OnTabSelectedListener {
        void onBottomTabSelected(CTMultipleVideoEditorTabModel model);
    }
}
