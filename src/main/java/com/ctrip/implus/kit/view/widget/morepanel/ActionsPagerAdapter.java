/*
 * Splits a list of actions into pages of up to eight and shows each page as a four-column grid
 * inside a ViewPager. The constructor and updateActions both copy the list and recompute the page
 * count. instantiateItem builds a fresh RecyclerView for the page's slice each time the pager asks
 * for one. Because getItemPosition always reports POSITION_NONE, notifyDataSetChanged makes the
 * pager rebuild every page from the current list.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ActionsPagerAdapter extends PagerAdapter {
    /**
     * Page size; with the four grid columns set below, a full page is two rows.
     */
    private final int ITEM_COUNT_PER_GRID_VIEW = 8;
    private List<BaseAction> actions;

    private final Context context;
    private int gridViewCount;

    public ActionsPagerAdapter(ViewPager pager, List<BaseAction> actions) {
        this.context = pager.getContext();
        this.actions = new ArrayList<>(actions);
        // Ceiling division: 9 actions give (9 + 7) / 8 = 2 pages, 8 give 1, and an empty list
        // gives 0 pages.
        gridViewCount = (actions.size() + ITEM_COUNT_PER_GRID_VIEW - 1) / ITEM_COUNT_PER_GRID_VIEW;
    }

    public int getCount() {
        return gridViewCount;
    }

    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to destroy and re-create all pages after
        // notifyDataSetChanged, so changed actions appear on pages already shown.
        return POSITION_NONE;
    }

    public boolean isViewFromObject(View view, Object object) {
        // Each page is represented by its own view, the same object that instantiateItem returns.
        return view == object;
    }

    /**
     * The page's view is removed from the container here, so pages the pager drops do not stay
     * attached as child views.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The end index is clamped to the list size for a last, partial page: with 10 actions,
        // page 1 covers indices 8 up to 10.
        int end = (position+1) * ITEM_COUNT_PER_GRID_VIEW;
        if (end > actions.size()) {
            end = actions.size();
        }
        // subList is a view onto the shared list, and updateDataList copies it into the recycler
        // adapter's own list.
        List<BaseAction> showData = actions.subList(position * ITEM_COUNT_PER_GRID_VIEW,end);

        //创建网格列表
        RecyclerView view = new RecyclerView(context);
        GridLayoutManager manager = new GridLayoutManager(context,4);
        view.setLayoutManager(manager);
        ActionsRecyclerAdapter adapter = new ActionsRecyclerAdapter(context);
        view.setAdapter(adapter);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter.updateDataList(showData);
        container.addView(view);
        return view;
    }

    /*更新Actions数据源*/
    public void updateActions(List<BaseAction> actions) {
        this.actions.clear();
        this.actions.addAll(actions);
        // Uses the argument's size, which equals this.actions after the copy above.
        this.gridViewCount = (actions.size() + ITEM_COUNT_PER_GRID_VIEW - 1) / ITEM_COUNT_PER_GRID_VIEW;
        notifyDataSetChanged();
    }
}
