/*
 * Presents a list as two fixed header items, the inner adapter's rows and any footer views,
 * shifting every position by HEADER_COUNT in both directions. Changes that the inner adapter
 * reports are re-sent with the same offset, so the wrapping list updates the right items. Header
 * and footer items are plain holders around views this adapter keeps; only inner rows are created
 * and bound by the inner adapter.
 */
package ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list's row adapter: position 0 is the pull-to-refresh header of the LRecyclerView,
 * position 1 the list's header view (empty until one is set), then the inner adapter's rows, then
 * the footer views.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_HEADER = 10001;
    private static final int TYPE_FOOTER = 10002;
    /**
     * Offset between this adapter's positions and the inner adapter's: inner row 0 sits at
     * position 2.
     */
    static final int HEADER_COUNT = 2;

    private final RecyclerView.Adapter innerAdapter;
    private final FrameLayout headerContainer;
    private final List<View> footerViews = new ArrayList<>();
    /**
     * Set from outside before the list creates position 0; while it is null an empty View fills
     * that slot.
     */
    View refreshHeader;

    public LRecyclerViewAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        headerContainer = new FrameLayout(context);
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + HEADER_COUNT, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + HEADER_COUNT, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Shifted by the same two headers, e.g. an inner move from 0 to 3 becomes 2 to 5.
                notifyItemMoved(fromPosition + HEADER_COUNT, toPosition + HEADER_COUNT);
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Shows view as the list's header, in place of any earlier one; null removes it.
     */
    public void setHeaderView(View view) {
        // Position 1 always holds this same container, so swapping its child needs no notify call.
        headerContainer.removeAllViews();
        if (view != null) {
            // A view can have only one parent, so it leaves its old one first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            headerContainer.addView(view);
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // Footer view types depend on the footer count, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    @Override
    public int getItemCount() {
        // E.g. 5 inner rows and 1 footer give 8 items.
        return HEADER_COUNT + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_REFRESH_HEADER;
        if (position == 1) return TYPE_HEADER;
        int row = position - HEADER_COUNT;
        if (row < innerAdapter.getItemCount()) return innerAdapter.getItemViewType(row);
        // Each footer gets its own type, TYPE_FOOTER plus its index: with 5 rows, position 7 is
        // row 5, the first footer, type 10002. Inner view types from 10000 through the last footer
        // type would be taken for headers or footers.
        return TYPE_FOOTER + row - innerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_REFRESH_HEADER) {
            view = refreshHeader != null ? refreshHeader : new View(parent.getContext());
        } else if (viewType == TYPE_HEADER) {
            view = headerContainer;
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            view = footerViews.get(viewType - TYPE_FOOTER);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        // The same header and footer views are handed out each time a holder is created, so they
        // are detached from any earlier parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view != refreshHeader) {
            // the refresh header keeps the height the list gives it (0 until pulled)
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = position - HEADER_COUNT;
        // Headers and footers have nothing to bind, as their views already hold their content.
        if (row >= 0 && row < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, row);
        }
    }
}
