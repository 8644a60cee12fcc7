/*
 * Lists strings in a RecyclerView, one row each, and reports which row was tapped. setItems
 * replaces the whole list and redraws it. Binding sets the row text and installs a click handler
 * that passes the row view, its position and its string to the listener set through
 * setItemClickListener.
 */
package com.ctrip.implus.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeAdapter extends RecyclerView.Adapter {

    private OnRecyclerViewItemClickListener<String> itemClickListener;
    private List<String> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItemHolder((ServerTypeItemHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return createItemHolder(viewGroup, type);
    }

    /**
     * The adapter copies the entries into its own list, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    public void setItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    public ServerTypeItemHolder createItemHolder(@NonNull ViewGroup container, int type) {
        // Inflation uses the context from ContextHolder, not the parent's. Passing false lets
        // RecyclerView attach the row itself.
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_server_type, container, false);
        return new ServerTypeItemHolder(view);
    }

    public void bindItemHolder(@NonNull ServerTypeItemHolder holder, final int position) {
        holder.typeText.setText(items.get(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set does nothing. The position is the one captured
                // when the row was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ServerTypeItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView typeText;
        public ServerTypeItemHolder(View view) {
            super(view);
            itemLayout = FindViewUtils.findView(view, R.id.rl_item_view);
            typeText = FindViewUtils.findView(view, R.id.tv_server_type);
        }
    }
}
