/*
 * Lists LocaleInfo entries by locale name and shows a check view on the one whose name equals
 * selectLocaleName. The count and tip views of the shared row layout are always hidden here.
 * setCurrentSelect changes the marked name and can rebind all rows; the list has no
 * pull-to-refresh header, and its footer is a RecyclerViewFooterDragTip.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.lib.network.model.LocaleInfo;

/**
 * 语种列表适配器
 */
public class WorkLocaleAdapter extends CustomRecyclerViewAdapter<LocaleInfo> {

    /**
     * Compared with equals against each row's locale name; a null value marks no row.
     */
    private String selectLocaleName;

    public WorkLocaleAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView groupName;
        private TextView groupSize;
        private IconFontView ivTip;
        private ImageView ivSelect;

        public ItemHolder(View itemView) {
            super(itemView);
            groupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_fast_reply_group_name);
            groupSize = (TextView) FindViewUtils.findView(itemView, R.id.tv_number_tip);
            ivTip = (IconFontView) FindViewUtils.findView(itemView, R.id.iv_tip);
            ivSelect = (ImageView) FindViewUtils.findView(itemView, R.id.iv_select);
        }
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
    protected View getFooterView(Context context) {
        RecyclerViewFooterDragTip footerTip = new RecyclerViewFooterDragTip(context);
        return footerTip;
    }

    /**
     * With isNotify false, the new selection appears only as rows are next bound.
     */
    public void setCurrentSelect(String localeName, boolean isNotify) {
        selectLocaleName = localeName;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, LocaleInfo obj) {
        ItemHolder itemHolder = (ItemHolder) holder;
        if (obj != null) {
            // An exact, case-sensitive equals match on the name decides whether the check mark is
            // shown.
            if (obj.getLocaleName().equals(selectLocaleName)) {
                itemHolder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivSelect.setVisibility(View.GONE);
            }
            itemHolder.groupName.setText(obj.getLocaleName());
            itemHolder.groupSize.setVisibility(View.GONE);
            itemHolder.ivTip.setVisibility(View.GONE);
        }
    }
}
