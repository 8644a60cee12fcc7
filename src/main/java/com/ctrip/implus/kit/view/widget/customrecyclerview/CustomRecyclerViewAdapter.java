/*
 * Wraps a data list in adapter positions. It adds a header row at position 0 when refresh is
 * enabled and a footer row at the end when load-more is enabled. getItemCount and getItemViewType
 * work out which rows are extra. onCreateViewHolder builds the extra rows itself and inflates
 * mItemLayoutId for data rows. onBindViewHolder shifts the adapter position back to a data index
 * before calling the subclass's initItemView. Toggling either flag or replacing the list triggers
 * a full refresh.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter of CustomRecyclerView: rows of one item layout bound by the subclass, a header
 * first while refresh is on (the pull-refresh header, or the search and star filter HeaderLayout
 * that RecyclerViewEn pulls when the subclass has no pull-refresh header) and a load-more footer
 * last (when loading more is on). Row clicks go to the item click listener.
 */
public abstract class CustomRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The extra rows use negative codes, so they never collide with the item type 0.
     */
    public static final int TYPE_HEADER = -1001;
    public static final int TYPE_FOOTER = -1002;
    public static final int TYPE_ITEM = 0;

    protected final Context mContext;
    protected final int mItemLayoutId;
    /**
     * Kept non-null by setDataList, which replaces null with an empty list.
     */
    protected List<T> mDataList = new ArrayList<>();
    private boolean pullRefreshEnable;
    private boolean pullLoadMoreEnable;
    private OnRecyclerViewItemClickListener<T> itemClickListener;
    private OnRecyclerViewRefreshListener refreshListener;

    public CustomRecyclerViewAdapter(int itemLayoutId, Context context) {
        this.mItemLayoutId = itemLayoutId;
        this.mContext = context;
    }

    public abstract RecyclerView.ViewHolder setItemViewHolder(View view);

    public abstract void initItemView(RecyclerView.ViewHolder holder, int position, T data);

    /** Whether this list's header row is the pull-refresh header rather than a HeaderLayout. */
    public abstract boolean isPullRefreshHeader();

    protected View getFooterView(Context context) {
        return new RecyclerViewFooter(context);
    }

    /**
     * Called for each header holder created; overriding it replaces both choices of header.
     */
    protected View getHeaderView(Context context) {
        return isPullRefreshHeader() ? new RecyclerViewHeader(context) : new HeaderLayout(context);
    }

    private boolean hasHeader() {
        return pullRefreshEnable;
    }

    private boolean hasFooter() {
        return pullLoadMoreEnable;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> dataList) {
        // The given list is kept as it is, not copied, so later changes to it show after the next
        // notify.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
        notifyDataSetChanged();
    }

    public T getObject(int position) {
        // Out-of-range indices, including -1, return null instead of throwing.
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    public T getItem(int position) {
        return getObject(position);
    }

    public boolean getPullLoadMoreEnable() {
        return pullLoadMoreEnable;
    }

    public void setPullLoadMoreEnable(boolean enable) {
        pullLoadMoreEnable = enable;
        notifyDataSetChanged();
    }

    public boolean isPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public OnRecyclerViewItemClickListener<T> getOnRecyclerViewItemClickListener() {
        return itemClickListener;
    }

    /** A tap on the load-more footer asks this listener for the next page. */
    public void setOnRecyclerViewRefreshListener(OnRecyclerViewRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with both header and footer on give 12 rows, at positions 0 to 11.
        return mDataList.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) return TYPE_HEADER;
        // The header is checked first, so with both flags on and no data, the header is at 0 and
        // the footer at 1.
        if (hasFooter() && position == getItemCount() - 1) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
        if (viewType == TYPE_HEADER) return new RecyclerView.ViewHolder(getHeaderView(parent.getContext())) {
        };
        if (viewType == TYPE_FOOTER) return new VHFooter(getFooterView(parent.getContext()));
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
        return setItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // A tap on the footer calls onLoadMore. With no refresh listener set, the footer gets no
        // new click handler.
        if (type == TYPE_FOOTER && refreshListener != null) {
            holder.itemView.setOnClickListener(v -> refreshListener.onLoadMore());
        }
        if (type == TYPE_HEADER || type == TYPE_FOOTER) return;
        // Adapter positions count the header and data indices do not: with a header, position 3 is
        // data index 2.
        final int dataPosition = hasHeader() ? position - 1 : position;
        final T data = getObject(dataPosition);
        if (itemClickListener != null) {
            // The index and item are captured at bind time, and the listener gets those values
            // even if the list changes before the tap.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(v, dataPosition, data));
            // Long clicks are always reported as handled, so no plain click follows them.
            holder.itemView.setOnLongClickListener(v -> {
                itemClickListener.onItemLongClick(v, dataPosition, data);
                return true;
            });
        }
        // data is null when the index falls outside the list.
        initItemView(holder, dataPosition, data);
    }

    /** The load-more footer row. */
    public static class VHFooter extends RecyclerView.ViewHolder {
        public VHFooter(View itemView) {
            super(itemView);
        }
    }
}
