/*
 * Adapter for the classic emoji grid. Each cell shows either an emoji's text value or, for the
 * special code -1, a delete-key icon. Taps and long presses are passed to an optional listener
 * along with the item and its position. The list is replaced as a whole through updateEmojis.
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

public class NewClassicEmojiAdapter extends RecyclerView.Adapter<NewClassicEmojiAdapter.ViewHolder> {
	private List<NewClassicEmojiItemInfo> emojicons;
	private Context mContext;
	private OnRecyclerViewItemClickListener<NewClassicEmojiItemInfo> clickListener;
	
	public NewClassicEmojiAdapter(Context mContext) {
		this.mContext = mContext;
		this.emojicons = new ArrayList<NewClassicEmojiItemInfo>();  
	}

	@Override
	public int getItemCount() {
		return this.emojicons.size();
	}

	public void setClickListener(OnRecyclerViewItemClickListener<NewClassicEmojiItemInfo> clickListener){
		this.clickListener = clickListener;
	}

	/**
	 * A null or empty list is ignored and the current items are kept. Otherwise the contents are
	 * replaced and the whole grid rebinds.
	 */
	public void updateEmojis(List<NewClassicEmojiItemInfo> emojicons){
		if (null != emojicons && emojicons.size() > 0) {
			this.emojicons.clear();
			this.emojicons.addAll(emojicons);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		final NewClassicEmojiItemInfo info = emojicons.get(position);
		if(info != null){
			// Code -1 marks the delete key: the text is hidden and the delete drawable shown.
			// Every other code shows its value as text.
			if (info.getCode() == -1) {
				holder.textview.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(R.drawable.implus_common_sym_keyboard_delete);
			}else{
				holder.imageView.setVisibility(View.GONE);
				holder.textview.setVisibility(View.VISIBLE);
				holder.textview.setText(info.getValue());
			}
			// Listeners are attached only when a click listener was set before this bind, so
			// setting one later affects only cells bound after that.
			if(clickListener != null){
				holder.contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onItemClick(v, position, info);
					}
				});
				holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						clickListener.onItemLongClick(v, position, info);
						// Returning true consumes the long press, so no tap is delivered after it.
						return true;
					}
				});
			}

		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.implus_grid_item_emoji_classic, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	/**
	 * Holds the cell root, used as the click target, and its two alternative children, the emoji
	 * text and the delete icon, found once per created view.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textview;
		public ImageView imageView;
		public View contentView;
		public ViewHolder(View contentView) {
			super(contentView); 
			this.contentView = contentView;
			textview = (TextView) FindViewUtils.findView(contentView, R.id.tv_emoji_item);
			imageView = (ImageView) FindViewUtils.findView(contentView, R.id.iv_emoji_delete);
		} 
	}
}
