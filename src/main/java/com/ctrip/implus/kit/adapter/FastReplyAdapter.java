/*
 * Shows fast-reply entries in a list built on CustomRecyclerViewAdapter, with a drag-tip footer
 * and no pull-to-refresh header. Tapping a row reports its entry through onReplyEdit. This adapter
 * never calls the move or delete callbacks of ExpandClickListener.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.lib.network.model.FastReplyContent;

public class FastReplyAdapter extends CustomRecyclerViewAdapter<FastReplyContent> {
    private ExpandClickListener expandClickListener;

    public FastReplyAdapter(int pageSize, Context context) {
        super(pageSize, context);
    }

    @Override
    protected View getFooterView(Context context) {
        return new RecyclerViewFooterDragTip(context);
    }

    public void setExpandClickListener(ExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        return new ItemHolder(view);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder viewHolder, int position, final FastReplyContent replyEntity) {
        ItemHolder itemHolder = (ItemHolder)viewHolder;
        // A null entry is not bound, so the row's text and click handler are left as they were.
        if (replyEntity != null) {
            itemHolder.groupName.setText(replyEntity.getContent());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still takes
                    // effect.
                    if (expandClickListener != null) {
                        expandClickListener.onReplyEdit(replyEntity);
                    }
                }
            });
        }
    }

    public interface ExpandClickListener {
        public void onReplyEdit(FastReplyContent content);
        public void onReplyMove(FastReplyContent content);
        public void onReplyDelete(FastReplyContent content);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView groupName;

        public ItemHolder(View itemView) {
            super(itemView);
            groupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_fast_reply_content_name);
        }
    }
}
