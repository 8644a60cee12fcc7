/*
 * Lists fast-reply entries as swipeable rows followed by a single footer row holding a drag tip.
 * Tapping an item row reports edit, and the row's move and delete views report their own actions,
 * all through ExpandClickListener. Each row is handed to the inherited mItemManger as it is bound.
 * setDataList replaces the content and redraws.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.kit.view.widget.swipe.RecyclerSwipeAdapter;
import com.ctrip.implus.kit.view.widget.swipe.SwipeLayout;
import com.ctrip.implus.lib.network.model.FastReplyContent;

import java.util.ArrayList;
import java.util.List;

public class FastReplySwipeAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * Distinct view-type ids: onCreateViewHolder checks only the footer one, and every other type
     * builds an item row.
     */
    private static final int TYPE_ITEM    = 256472;
    private static final int TYPE_FOOTER  = 9621112;

    private List<FastReplyContent> dataList;
    private LayoutInflater mInflater;
    private FastReplySwipeAdapter.ExpandClickListener expandClickListener;

    public FastReplySwipeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
    }

    public List<FastReplyContent> getDataList() {
        // Returns the backing list itself, so changes made through it show up only after the
        // adapter is notified.
        return dataList;
    }

    @Override
    public int getItemCount() {
        // The footer is always counted, so an empty list still shows one row.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last entry, at index dataList.size().
        if (position == dataList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which matches the view ItemSwipeHolder looks up.
        return R.id.swipe_list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer has no data or listeners to bind.
        if (viewHolder instanceof SwipeFooterHolder) return;

        final ItemSwipeHolder holder = (ItemSwipeHolder)viewHolder;
        final FastReplyContent fastReplyContent = dataList.get(position);
        if (fastReplyContent != null) {
            holder.groupName.setText(fastReplyContent.getContent());

            // Swiping is enabled before the row and its current position are handed to the
            // inherited item manager.
            holder.swipeLayout.setSwipeEnabled(true);
            mItemManger.bind(holder.itemView, position);

            // The row body reports edit; the move and delete views from the same inflated row
            // report their own actions.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandClickListener != null) {
                        expandClickListener.onReplyEdit(fastReplyContent);
                    }
                }
            });

            holder.moveReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandClickListener != null) {
                        expandClickListener.onReplyMove(fastReplyContent);
                    }
                }
            });

            holder.deleteReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandClickListener != null) {
                        expandClickListener.onReplyDelete(fastReplyContent);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            RecyclerViewFooterDragTip footView = new RecyclerViewFooterDragTip(parent.getContext());
            return new SwipeFooterHolder(footView);
        } else {
            View v = mInflater.inflate(R.layout.implus_recycle_item_fast_reply_swipe, parent, false);
            return new ItemSwipeHolder(v);
        }
    }

    public void setDataList(List<FastReplyContent> replyContentList) {
        // A null list leaves only the footer.
        dataList.clear();
        if (replyContentList != null) {
            dataList.addAll(replyContentList);
        }
        notifyDataSetChanged();
    }

    public void setExpandClickListener(FastReplySwipeAdapter.ExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    public interface ExpandClickListener {
        public void onReplyEdit(FastReplyContent content);
        public void onReplyMove(FastReplyContent content);
        public void onReplyDelete(FastReplyContent content);
    }

    public static class ItemSwipeHolder extends RecyclerView.ViewHolder {
        public LinearLayout item;
        SwipeLayout swipeLayout;
        TextView groupName;
        LinearLayout moveReply, deleteReply;

        public ItemSwipeHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.ll_fast_reply);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_list);
            groupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_fast_reply_content_name);
            moveReply = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_reply_move);
            deleteReply = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_reply_delete);
        }
    }


    public static class SwipeFooterHolder extends RecyclerView.ViewHolder {
        public SwipeFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
