/*
 * Shows QuestionItemModel questions as one text row each and passes taps on that text to an item
 * click listener. updateMembers replaces the adapter's own list and redraws every row.
 * onBindViewHolder reads from that list and attaches a fresh click handler. QAMsgItemHolder caps
 * the text width against the screen width.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.model.QuestionItemModel;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class QAMessageListAdapter extends RecyclerView.Adapter<QAMessageListAdapter.QAMsgItemHolder> {
    /**
     * This is the adapter's own list. updateMembers copies into it, so changes to the caller's
     * list are not seen until the next update.
     */
    private final List<QuestionItemModel> members;
    private final Context mContext;
    private OnRecyclerViewItemClickListener<QuestionItemModel> itemClickListener;

    public QAMessageListAdapter(Context context) {
        this.members = new ArrayList<>();
        mContext = context;
    }

    /**
     * The listener receives the title view, the position captured at bind time and the item. With
     * no listener set, the tap does nothing.
     */
    private void handleItemClick(QAMsgItemHolder item, int position, QuestionItemModel data, View v) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(item.tvTitle, position, data);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener<QuestionItemModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The old items are cleared before addAll runs, so a null argument throws a
     * NullPointerException after the list has already been emptied.
     */
    public void updateMembers(List<QuestionItemModel> learnModels) {
        members.clear();
        members.addAll(learnModels);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(QAMsgItemHolder holder, int position) {
        final QuestionItemModel item = members.get(position);
        holder.tvTitle.setText(item.getQuestionStr());
        // The lambda captures position and item from this bind. Because every bind sets a new
        // handler, a recycled holder reports the item it currently shows.
        holder.tvTitle.setOnClickListener(v -> handleItemClick(holder, position, item, v));
    }

    @NonNull
    @Override
    public QAMsgItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.implus_recycle_item_qa_message, parent, false);
        return new QAMsgItemHolder(view);
    }

    static class QAMsgItemHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;

        QAMsgItemHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = FindViewUtils.findView(itemView, R.id.tv_title);
            //设置最大宽度
            tvTitle.setMaxWidth(DensityUtils.getScreenWidth() - DensityUtils.dp2px(ContextHolder.getContext(), (float) 150));
        }
    }
}
