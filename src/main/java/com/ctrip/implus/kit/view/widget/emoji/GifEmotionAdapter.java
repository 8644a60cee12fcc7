/*
 * RecyclerView adapter for GIF emotion cells. Each cell shows a cover image loaded through
 * IMFileDownloader and a description text. Taps and long presses on a cell are forwarded to the
 * listener together with the bound position and item. updateEmojis replaces the whole list and
 * redraws.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.IMGifImageView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GifEmotionAdapter extends RecyclerView.Adapter<GifEmotionAdapter.ViewHolder> {
    private Context mContext;
    
    /**
     * Owned copy of the items; it starts empty, so getItemCount is 0 until updateEmojis is given
     * data.
     */
    private List<GifEmotionItemInfo> emotionIcons;
    
    private OnRecyclerViewItemClickListener<GifEmotionItemInfo> clickListener;
    
    @Override
    public int getItemCount() {
        return emotionIcons.size();
    }

    public GifEmotionAdapter(Context mContext) {
        this.mContext = mContext;
        emotionIcons = new ArrayList<>();
    }

    /**
     * 设置item的点击监听
     */
    public void setClickListener(OnRecyclerViewItemClickListener<GifEmotionItemInfo> listener) {
        // Read at bind time, so rows bound before this call get no click handlers until they are
        // bound again.
        this.clickListener = listener;
    }

    /**
     * 更新数据
     */
    public void updateEmojis(List<GifEmotionItemInfo> infos) {
        // A null or empty list is ignored and the previous items stay; otherwise the items are
        // copied, so later changes to the caller's list are not seen.
        if (infos != null && infos.size() > 0) {
            emotionIcons.clear();
            emotionIcons.addAll(infos);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull final GifEmotionAdapter.ViewHolder holder, final int position) {
        final GifEmotionItemInfo emotionItemInfo = emotionIcons.get(position);
        // A null entry binds nothing, leaving the row's views as they were.
        if (emotionItemInfo != null) {
            IMFileDownloader.getInstance().loadEmotionCover(holder.imageView, emotionItemInfo);
            holder.gifDes.setText(emotionItemInfo.getDes());
            if (clickListener != null) {
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured when the row was bound, not one looked up
                        // at click time.
                        clickListener.onItemClick(v, position, emotionItemInfo);
                    }
                });
    
                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clickListener.onItemLongClick(v, position, emotionItemInfo);
                        // Returning true consumes the long press, so no click fires when the
                        // finger lifts.
                        return true;
                    }
                });
            }
        }
    }
    
    @NonNull
    @Override
    public GifEmotionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.implus_grid_item_emoji_gif, viewGroup, false);
        return new ViewHolder(v);
    }
    
    static class ViewHolder extends RecyclerView.ViewHolder {
        public IMGifImageView imageView;
        public TextView gifDes;
        public View contentView;
        
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView;
            imageView = (IMGifImageView) FindViewUtils.findView(itemView, R.id.iv_emoji_gif);
            gifDes = (TextView) FindViewUtils.findView(itemView, R.id.iv_emoji_des);
        }
    }
}
