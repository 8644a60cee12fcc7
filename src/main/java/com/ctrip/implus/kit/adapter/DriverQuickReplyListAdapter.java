/*
 * Lists quick-reply shortcuts, each with a title, content with colored keywords, an optional edit
 * link, and a tap that hands the shortcut's rich message to a listener. updateCarDataList replaces
 * the data and redraws. bizType only tags the log written when an edit link is opened.
 */
package com.ctrip.implus.kit.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.model.ShortcutInfo;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DriverQuickReplyListAdapter extends RecyclerView.Adapter<DriverQuickReplyListAdapter.ItemHolder> {

    /**
     * Owned by the adapter: callers' lists are copied in, never held.
     */
    private List<ShortcutInfo> carDataList = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private String bizType;

    @Override
    public int getItemCount() {
        return carDataList.size();
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateCarDataList(List<ShortcutInfo> quickReplyInfoList) {
        carDataList.clear();
        // A null list clears the adapter.
        if (quickReplyInfoList != null) {
            carDataList.addAll(quickReplyInfoList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        final ShortcutInfo shortcut = carDataList.get(position);
        if(holder.tvTitle!=null){
            holder.tvTitle.setText(shortcut.getTitle());
            }
        if (holder.tvEdit != null) {
            // The edit link needs both its text and its URL; if either is null, the whole edit
            // area is hidden.
            if (shortcut.getEditTxt() == null || shortcut.getEditUrl() == null) {
                holder.tvEdit.setVisibility(View.GONE);
            } else {
                holder.tvEdit.setVisibility(View.VISIBLE);
                TextView tvEdit = holder.tvEdit.findViewById(R.id.tv_edit_location);
                tvEdit.setText(shortcut.getEditTxt());
                holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Opens the edit URL as an H5 page with the application context from
                        // ContextHolder, then logs the shortcut's rich message under the current
                        // bizType.
                        URLHandler.getInstance().openH5Url(ContextHolder.getContext(), shortcut.getEditUrl(), "");

                        LogTraceUtils.logQuickReplyContentAsync(bizType, shortcut.getRichMessage());
                    }
                });
            }
        }

        if (shortcut.getContent() != null) {
            if (holder.tvContent != null) {
                SpannableString word = new SpannableString(shortcut.getContent());
                List<String> highlights = shortcut.getHighlights();
                // Each highlight colors only its first occurrence. For content "Arrive at gate 3"
                // and highlight "gate", indexOf gives 10 and the span covers 10 to 14; a highlight
                // that is not found (index -1) is skipped.
                for (String hi : highlights) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF7700"));
                    int index = shortcut.getContent().indexOf(hi);
                    int end = index + hi.length();
                    if (index >= 0) {
                        word.setSpan(span, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.tvContent.setText(word);
            }
        }

        if (holder.itemContentView != null) {
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener gets the rich message, not the displayed content text,
                        // looked up again at click time by the bound position.
                        itemClickListener.onItemClick(carDataList.get(position).getRichMessage(), position);
                    }
                }
            });
        }
    }

    @NonNull @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context held in ContextHolder rather than the parent's
        // context.
        View itemView = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_reply_driver, parent, false);
        return new ItemHolder(itemView);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemContentView;
        private final TextView tvContent;
        private final TextView tvTitle;
        private final LinearLayout tvEdit;

        ItemHolder(View itemView) {
            super(itemView);
            // Any of these views may be missing from the layout, which is why binding checks each
            // one for null.
            itemContentView = FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvContent = FindViewUtils.findView(itemView, R.id.tv_content);
            tvTitle = FindViewUtils.findView(itemView, R.id.title);
            tvEdit = FindViewUtils.findView(itemView, R.id.edit_location);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String content, int position);
    }
}
