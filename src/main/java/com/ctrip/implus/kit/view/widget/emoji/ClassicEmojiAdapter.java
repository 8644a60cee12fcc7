/*
 * Grid adapter for one page of classic emoji: each cell shows the item's value as text, or a
 * delete icon when its code is -1. The adapter keeps its own list, replaced as a whole by
 * updateEmojis, and forwards clicks and long clicks with the position and item to one
 * OnRecyclerViewItemClickListener. Cells bound before a listener is set show but do not react to
 * touch.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ClassicEmojiAdapter extends RecyclerView.Adapter<ClassicEmojiAdapter.ViewHolder> {
    private List<ClassicEmojiItemInfo> emojicons;
    private Context mContext;
    private OnRecyclerViewItemClickListener<ClassicEmojiItemInfo> clickListener;

    public ClassicEmojiAdapter(Context context) {
        mContext = context;
        // Own list, so later changes to the caller's list do not reach the adapter; only
        // updateEmojis alters it.
        emojicons = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return emojicons.size();
    }

    public void setClickListener(OnRecyclerViewItemClickListener<ClassicEmojiItemInfo> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Null or empty input is ignored and the current items stay shown; otherwise the list is
     * replaced and the grid redrawn.
     */
    public void updateEmojis(List<ClassicEmojiItemInfo> emojicons) {
        if (emojicons != null && emojicons.size() > 0) {
            this.emojicons.clear();
            this.emojicons.addAll(emojicons);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ClassicEmojiItemInfo emojicon = emojicons.get(position);
        // A null entry binds nothing, leaving the holder as it was.
        if (emojicon != null) {
            // code为-1表示退格按钮
            if (emojicon.getCode() == -1) {
                // Both views' visibility is set in each branch because a recycled holder may have
                // shown the other kind of cell.
                holder.textview.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.implus_common_sym_keyboard_delete);
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.textview.setVisibility(View.VISIBLE);
                holder.textview.setText(emojicon.getValue());
            }

            if (clickListener != null) {
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position captured when this holder was bound.
                        clickListener.onItemClick(view, position, emojicon);
                    }
                });

                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        clickListener.onItemLongClick(view, position, emojicon);
                        // Returns true so the long press is consumed and no click follows it.
                        return true;
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.implus_grid_item_emoji_classic, parent, false);
        return new ViewHolder(layout);
    }

    /**
     * Caches the cell's root, text and delete views so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public TextView textview;
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            contentView = view;
            textview = (TextView) FindViewUtils.findView(view, R.id.tv_emoji_item);
            imageView = (ImageView) FindViewUtils.findView(view, R.id.iv_emoji_delete);
        }
    }
}
