/*
 * Shows FastReplyGroup rows, each with the group name and a localized count of its scripts. It
 * builds on CustomRecyclerViewAdapter, with a RecyclerViewFooterDragTip as the footer and the
 * pull-refresh header turned off.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;

public class ReplyGroupAdapter extends CustomRecyclerViewAdapter<FastReplyGroup> {
    public ReplyGroupAdapter(int catSingleItemLayoutResId, Context context) {
        super(catSingleItemLayoutResId, context);
    }

    @Override
    protected View getFooterView(Context context) {
        return new RecyclerViewFooterDragTip(context);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }


    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, FastReplyGroup data) {
        // The cast comes before the null check, so the holder must be an ItemHolder even for a
        // null item; setItemViewHolder ensures that.
        ItemHolder itemHolder = (ItemHolder) holder;
        if (data == null) {
            return;
        }
        itemHolder.groupName.setText(data.getName());
        // The count is the localized key_implus_some_pair pattern filled with the script count,
        // for example 3 for three scripts. When the script list is null, the count view keeps its
        // previous text.
        if (data.getCustomerScripts() != null) {
            itemHolder.groupSize.setText(String.format(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_some_pair), data.getCustomerScripts().size()));
        }
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View convertView) {
        return new ItemHolder(convertView);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView groupName;
        private TextView groupSize;

        public ItemHolder(View itemView) {
            super(itemView);
            groupName = FindViewUtils.findView(itemView, R.id.tv_fast_reply_group_name);
            groupSize = FindViewUtils.findView(itemView, R.id.tv_number_tip);
        }
    }
}
