/*
 * RecyclerView adapter showing one icon button per CategoryIndicatorModel, with a grey background
 * for selected entries and white for the rest. Click and long-click events go to one
 * OnClickItemListener together with the whole list, so the listener can change selection flags and
 * refresh. The list given to the constructor is kept by reference, so changes to it appear once
 * the adapter is notified.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;

import java.util.List;

public class CategoryIndicatorAdapter extends RecyclerView.Adapter<CategoryIndicatorAdapter.ViewHolder> {
    private Context context;

    private List<CategoryIndicatorModel> datas;

    private LayoutInflater mInflater;

    private OnClickItemListener onClickItemListener;

    public CategoryIndicatorAdapter(Context context, List<CategoryIndicatorModel> datas) {
        this.datas = datas;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Must be set before items are bound; holders bound while it is null get no click handlers.
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryIndicatorModel currentIcon = datas.get(position);
        if (onClickItemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's position at click time rather than the bound position, so
                    // it stays correct after items move.
                    final int pos = holder.getLayoutPosition();
                    onClickItemListener.onItemClick(holder.itemView, pos, datas);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = holder.getLayoutPosition();
                    onClickItemListener.onItemLongClick(holder.itemView, pos, datas);
                    // Returns false so the long press is not consumed and the normal click can
                    // still fire on release.
                    return false;
                }
            });
        }

        holder.imageBtn.setImageDrawable(currentIcon.icon);

        // Background is set in both branches on every bind because a recycled view keeps the
        // background of its previous item.
        if (currentIcon.isSelected) {
            holder.imageBtn.setBackgroundResource(R.color.implus_chat_color_f2f2f2);
        } else {
            holder.imageBtn.setBackgroundResource(R.color.implus_white);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the item gets layout params from the
        // RecyclerView.
        View view = mInflater.inflate(R.layout.implus_page_indicator_emoji_category, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageBtn;


        public ViewHolder(View itemView) {
            super(itemView);
            imageBtn = (ImageView) itemView.findViewById(R.id.category_indicator_btn);
        }
    }

    /**
     * Callbacks get the item view, its current layout position and the full backing list.
     */
    public interface OnClickItemListener {
        void onItemClick(View view, int position, List<CategoryIndicatorModel> datas);

        void onItemLongClick(View view, int position, List<CategoryIndicatorModel> datas);
    }
}
