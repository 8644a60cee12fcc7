/*
 * Builds a horizontally scrolling strip of filter category tabs and keeps at most one key's tabs
 * highlighted. setTabItems rebuilds the strip from a list of category keys and preselects the
 * entry equal to the previous selection. A tap on a tab highlights that tab alone and reports its
 * key to the registered listener. updateSelectTab lets the filter list move the highlight by key,
 * and returns early when the same key arrives twice in a row.
 */
package ctrip.business.pic.edit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.album.filter.utils.FilterModelUtils;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesThemeColorManager;

import java.util.List;

public class CTFilterTabLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Receives the key of the tapped tab, which is null if that tab was built from a null list
     * entry.
     */
    public interface OnFilterTabClickListener {
        void onSelected(String key);
    }
    private LinearLayout mFilterTabLayout;
    private OnFilterTabClickListener mListener;
    /**
     * Last key passed to updateSelectTab, used only to skip a repeated call with the same key.
     */
    private String lastSelectedName;

    public CTFilterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void clear() {
        // Scrolls back to the start before removing the tabs, so a rebuilt strip opens at its
        // first tab.
        scrollTo(0, 0);
        mFilterTabLayout.removeAllViews();
    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.common_multiple_edit_images_filter_tab_layout, this, true);
        mFilterTabLayout =  inflate.findViewById(R.id.filter_tab_layout);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Matches by object identity, so only the tapped tab turns on and every other tab is turned
     * off.
     */
    private void setSelectedTab(CTFilterTabItemView selectedTab) {
        for (int i = 0; i < mFilterTabLayout.getChildCount(); i++) {
            View childView = mFilterTabLayout.getChildAt(i);
            if (childView instanceof CTFilterTabItemView) {
                CTFilterTabItemView tabItem = (CTFilterTabItemView) childView;
                if (selectedTab == tabItem) {
                    tabItem.setSelected(true);
                } else {
                    tabItem.setSelected(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CTFilterTabItemView) {
            CTFilterTabItemView tabItem = (CTFilterTabItemView) v;
            setSelectedTab(tabItem);
            // The highlight changes even when no listener is set; the key is reported only when
            // one is set.
            if (mListener != null) {
                mListener.onSelected(tabItem.getTabKey());
            }
        }
    }

    public void setOnFilterTabClickListener(OnFilterTabClickListener listener) {
        this.mListener = listener;
    }

    public void setTabItems(List<String> data,String lastSelect,CTMultipleImagesThemeColorManager themeColorManger) {
        clear();
        for (int i = 0; i < data.size(); i++) {
            String categoryKey = data.get(i);
            CTFilterTabItemView tabItem = new CTFilterTabItemView(getContext());
            // Preselection compares keys, so a null key is never preselected, and if two entries
            // equal lastSelect both start highlighted.
            if (categoryKey != null && categoryKey.equals(lastSelect)) {
                tabItem.setSelected(true);
            }
            mFilterTabLayout.addView(tabItem);
            // The visible label comes from FilterModelUtils.getFilterCategoryName, while a click
            // reports the raw key.
            tabItem.setTabData(FilterModelUtils.getFilterCategoryName(categoryKey), categoryKey);
            tabItem.setOnClickListener(this);
        }

    }

    /**
     * 对应滤镜列表的category的切换事件
     */
    public void updateSelectTab(String tabName) {
        // Returns early only when both keys are non-null and equal; a null tabName always passes
        // and turns every tab off, because no key equals null here.
        if (tabName !=null && lastSelectedName !=null && tabName.equals(lastSelectedName)){
            return;
        }
        lastSelectedName = tabName;
        for (int i = 0; i < mFilterTabLayout.getChildCount(); i++) {
            View childView = mFilterTabLayout.getChildAt(i);
            if (childView instanceof CTFilterTabItemView) {
                CTFilterTabItemView tabItem = (CTFilterTabItemView) childView;
                // Example: with tabs "a" and "b", updateSelectTab("b") selects b and clears a, and
                // a second call with "b" stops at the guard.
                if (tabName != null && tabName.equals(tabItem.getTabKey())) {
                    tabItem.setSelected(true);
                } else {
                    tabItem.setSelected(false);
                }
            }
        }
    }

}
