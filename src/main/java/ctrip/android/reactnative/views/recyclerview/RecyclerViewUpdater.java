/*
 * Each setter stores its value in a public field first, then pushes it to the CRNRecyclerAdapter
 * found inside the view's LRecyclerViewAdapter wrapper, if there is one. Props that arrive before
 * an adapter exists are therefore kept, not lost. getViewUpdater keeps a single updater per view
 * in the view's tag, so every prop call for that view shares the same state. Height maps are
 * applied to the data source, and the visibility flags go straight to the view or the footer.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerViewAdapter;
import ctrip.android.reactnative.views.recyclerview.xrecycler.view.LoadingFooter;

/**
 * Holds a CRN list's props (kept as the recycler view's tag) and hands each on to the list's
 * CRNRecyclerAdapter once there is one; RecyclerViewManager.setRowModule copies the kept values
 * onto a new adapter.
 */
public class RecyclerViewUpdater {
    /**
     * Also read by CRNRecyclerViewLayout.scrollToSection to find section header positions.
     */
    public DataSource dataSource;
    public float itemHeight;
    public ReadableMap itemHeights;
    public String sectionHeaderModuleName;
    /**
     * -1 means no shared height has been set; setSectionHeight also treats -1 as "keep the current
     * value".
     */
    public float sectionHeight = -1;
    public ReadableMap sectionHeights;
    public boolean enableLoadMore;
    public boolean enablePullToRefresh;
    public View headerView;
    public LoadingFooter footerView;

    /**
     * The updater of listView, made on first use; null for no view.
     */
    public static RecyclerViewUpdater getViewUpdater(LRecyclerView listView) {
        if (listView == null) {
            return null;
        }
        // Any other object in the tag is replaced, so this view's tag must not be used for
        // anything else.
        if (!(listView.getTag() instanceof RecyclerViewUpdater)) {
            listView.setTag(new RecyclerViewUpdater());
        }
        return (RecyclerViewUpdater) listView.getTag();
    }

    private static LRecyclerViewAdapter wrapper(LRecyclerView listView) {
        return listView.getAdapter() instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) listView.getAdapter() : null;
    }

    private static CRNRecyclerAdapter adapter(LRecyclerView listView) {
        LRecyclerViewAdapter wrapper = wrapper(listView);
        // The wrapper's inner adapter must be a CRNRecyclerAdapter, otherwise the cast throws.
        return wrapper == null ? null : (CRNRecyclerAdapter) wrapper.getInnerAdapter();
    }

    public void setDataSource(LRecyclerView listView, DataSource ds) {
        dataSource = ds;
        // Heights kept from earlier props are applied to a new data source, so the order in which
        // props arrive doesn't matter.
        if (ds != null) {
            if (itemHeights != null) ds.setItemHeights(itemHeights);
            if (sectionHeights != null) ds.setSectionHeights(sectionHeights);
        }
        CRNRecyclerAdapter adapter = adapter(listView);
        if (adapter != null) {
            adapter.setDataSource(ds);
        }
    }

    public void setItemHeight(LRecyclerView listView, float height) {
        itemHeight = height;
        CRNRecyclerAdapter adapter = adapter(listView);
        if (adapter != null) {
            adapter.setItemHeight(height);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemHeights(LRecyclerView listView, ReadableMap heights) {
        itemHeights = heights;
        // Without a data source the map is only stored; setDataSource applies it later.
        if (dataSource != null && heights != null) {
            dataSource.setItemHeights(heights);
            notifyChanged(listView);
        }
    }

    public void setSectionHeights(LRecyclerView listView, ReadableMap heights) {
        sectionHeights = heights;
        if (dataSource != null && heights != null) {
            dataSource.setSectionHeights(heights);
            notifyChanged(listView);
        }
    }

    /**
     * Sets the section header's module and shared height; a height of -1 keeps the earlier one.
     */
    public void setSectionHeight(LRecyclerView listView, String moduleName, float height) {
        sectionHeaderModuleName = moduleName;
        setSectionHeight(listView, height);
    }

    public void setSectionHeight(LRecyclerView listView, float height) {
        // Example: after a height of 40, a call with -1 keeps 40. Nothing reaches the adapter
        // until a module name has been set.
        if (height != -1) {
            sectionHeight = height;
        }
        CRNRecyclerAdapter adapter = adapter(listView);
        if (adapter != null && sectionHeaderModuleName != null) {
            adapter.setSectionView(sectionHeaderModuleName, sectionHeight);
            adapter.notifyDataSetChanged();
        }
    }

    public void setHeaderView(LRecyclerView listView, View view) {
        headerView = view;
        // Stored even without a wrapper, so it can be applied to a wrapper that is made later.
        LRecyclerViewAdapter wrapper = wrapper(listView);
        if (wrapper != null) {
            wrapper.setHeaderView(view);
        }
    }

    public void setFooterView(LoadingFooter footer) {
        footerView = footer;
        // Visibility follows the stored flag, so the footer may be set before or after
        // enableLoadMore. footer must not be null.
        footer.setVisibility(enableLoadMore ? View.VISIBLE : View.GONE);
    }

    public void setEnableLoadMore(LRecyclerView listView, boolean enable) {
        enableLoadMore = enable;
        if (footerView != null) {
            footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnablePullToRefresh(LRecyclerView listView, boolean enable) {
        enablePullToRefresh = enable;
        // Goes straight to the view, so it takes effect with or without an adapter.
        listView.setPullRefreshEnabled(enable);
    }

    private static void notifyChanged(LRecyclerView listView) {
        // Notifies the outer wrapper, whose full refresh also rebinds the inner rows.
        if (listView.getAdapter() != null) {
            listView.getAdapter().notifyDataSetChanged();
        }
    }
}
