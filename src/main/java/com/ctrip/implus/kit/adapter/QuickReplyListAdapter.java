/*
 * Lists quick-reply strings as one row each and hands the tapped string to an OnItemClickListener.
 * updateDataList copies the given strings into the adapter's list and redraws. onBindViewHolder
 * fills each row's text and puts the click handler on the row container.
 */
package com.ctrip.implus.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyListAdapter extends RecyclerView.Adapter<QuickReplyListAdapter.ItemHolder> {
    private List<String> dataList = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list leaves the adapter empty, with zero rows, instead of failing.
     */
    public void updateDataList(List<String> replyContentList) {
        dataList.clear();
        if (replyContentList != null) {
            dataList.addAll(replyContentList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final String content = dataList.get(position);
        // A null entry still takes a row but is not bound. A recycled holder therefore keeps its
        // earlier text and click handler.
        if (content == null) {
            return;
        }
        holder.tvContent.setText(content);
        // The handler captures this row's string, so the listener receives exactly the text that
        // was bound.
        holder.itemContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(content);
                }
            }
        });
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the context from ContextHolder rather than the parent's
        // context.
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_reply, parent, false);
        return new ItemHolder(view);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private TextView tvContent;

        ItemHolder(View itemView) {
            super(itemView);
            itemContentView = FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvContent = FindViewUtils.findView(itemView, R.id.tv_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String content);
    }
}
