/*
 * Lays out a horizontally scrollable row of SlideTabItemView tabs inside a single LinearLayout,
 * sizing each tab from the screen width and the tab count. setTabItems rebuilds the row and
 * preselects the tab whose name matches the given string. A tap goes through onClick, which
 * reselects by name, scrolls that tab toward the middle and then reports the model's index to the
 * SlideTabClickListener. Calling updateSelectTab directly changes the selection and scroll
 * position without notifying the listener.
 */
package ctrip.base.ui.gallery.gallerylist.view.slidetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ctrip.foundation.util.DeviceUtil;

import java.util.List;

public class SlideTabLayout extends HorizontalScrollView implements
        View.OnClickListener {

    public interface SlideTabClickListener {
        void onSelected(int position);
    }


    private SlideTabClickListener mListener;

    /**
     * Up to this many tabs share the screen width equally; with more tabs, each gets a fixed
     * fraction of the width and the row scrolls.
     */
    final private int MAX_AVERAGE_COUNT = 4;

    private LinearLayout mTabLayout;

    public SlideTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void clear() {
        scrollTo(0, 0);
        mTabLayout.removeAllViews();
    }

    /**
     * Example on a 1080px screen: 3 tabs give 1080/3 = 360 each, and 6 tabs give (int)(1080/4.5) =
     * 240 each, so about four and a half tabs are visible. When the count is 4 or less it is the
     * divisor, so it must be above zero.
     */
    private int getTabItemWidth(int nSize) {
        int tabWidth = 0;
        if (nSize > MAX_AVERAGE_COUNT)
        {
            tabWidth = (int)(DeviceUtil.getScreenWidth() / 4.5f);
        }
        else
        {
            tabWidth = DeviceUtil.getScreenWidth() / nSize;
        }
        
        return tabWidth;
    }

    private void initView(Context context) {
        mTabLayout = new LinearLayout(getContext());
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    private void scrollCenterPosition(int offset, int position) {
        View child = mTabLayout.getChildAt(position);
        // A zero width means the tab has not been laid out yet, so there is no size to center on.
        if (child == null || child.getWidth() == 0) {
            return;
        }
        // This scroll x puts the tab's midpoint at the viewport's midpoint; for example, offset
        // 480, tab width 240 and viewport 1080 give 480 + 120 - 540 = 60.
        int center = offset + child.getWidth() / 2 - getWidth() / 2;
        smoothScrollTo(center, 0);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof SlideTabItemView)
        {
            SlideTabItemView item = (SlideTabItemView)view;
           
            if (item.getSlideTabItemModel() != null)
            {
                updateSelectTab(item.getSlideTabItemModel().firstTabName);
                if (mListener != null)
                {
                    mListener.onSelected(((SlideTabItemView) view).getSlideTabItemModel().index);
                }
            }
        }
    }
    
    /**
     * Applies the same width rule as setTabItems to the children already present; a child without
     * layout params keeps its width.
     */
    public void refeshTabWidth()
    {
        int nSize = mTabLayout.getChildCount();
        for (int i= 0; i < nSize; ++i)
        {
            View view = mTabLayout.getChildAt(i);
            ViewGroup.LayoutParams para = view.getLayoutParams();
            if (para != null) {
                para.width =  getTabItemWidth(nSize);
                view.setLayoutParams(para);
            }
        }
    }
    
    public void setSlideTabClickListener(SlideTabClickListener listener){
        this.mListener = listener;
    }

    public void setTabItems(List<SlideTabItemModel> list, String strSelectedTabName) {
        clear();

        int tabWidth = getTabItemWidth(list.size());
        for (int i = 0; i < list.size(); i++) {
            SlideTabItemModel itemModel = list.get(i);
            String tabName = list.get(i).firstTabName;

            SlideTabItemView item = new SlideTabItemView(getContext());

            // Selection is matched by name, so every model sharing that name starts selected, and
            // a null name never matches.
            if (tabName != null && tabName.equals(strSelectedTabName)) {
                item.setSelected(true);
            }
            mTabLayout.addView(item);
            // The params are read after addView because LinearLayout supplies its own LayoutParams
            // when the child is added, which is what makes the cast hold.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            lp.width = tabWidth;
            item.setLayoutParams(lp);

            item.setTabName(itemModel);
            item.setOnClickListener(this);
        }
    }

    public void updateSelectTab(String tabName) {
        int offset = 0;
        // offset adds up the widths of the unselected tabs seen so far, so at the match it equals
        // the matched tab's left edge, provided the widths are already measured.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View child = mTabLayout.getChildAt(i);
            if (child instanceof SlideTabItemView) {
                SlideTabItemView tabItem = (SlideTabItemView) child;
                if (tabName != null
                        && tabItem.getSlideTabItemModel() != null
                        && tabName.equals(tabItem.getSlideTabItemModel().firstTabName)) {
                    tabItem.setSelected(true);
                    // The model's index is used as the child position to center on, which relies
                    // on the models having been added in index order.
                    scrollCenterPosition(offset, tabItem.getSlideTabItemModel().index);
                } else {
                    tabItem.setSelected(false);
                    offset += tabItem.getWidth();
                }
            }
        }
    }
}
