/*
 * Shows FastReplyGroup rows with a single check mark, followed by one footer row for adding a
 * group. The item count is one more than the data size, and the position equal to dataList.size()
 * is the footer. selectedPosition decides which row shows the check: a tap stores the row's
 * adapter position and redraws everything. Binding the selected row resets selectItems to that one
 * group and passes it to the listener. updateSelectedPosition changes the choice without a redraw.
 */
package com.ctrip.implus.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ReplyGroupSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type values only need to differ from each other.
     */
    private static final int TYPE_ITEM = 256478;
    private static final int TYPE_FOOTER = 9621147;
    /**
     * -1 matches no row, so nothing is checked until a tap or updateSelectedPosition sets a
     * position.
     */
    private int selectedPosition = -1;
    private OnGroupSelectChangedListener selectChangedListener;
    private OnPlaceHolderClickListener placeHolderClickListener;
    private List<FastReplyGroup> dataList = new ArrayList<>();
    /**
     * Holds at most one group, and the same list instance goes to the listener each time.
     */
    private List<FastReplyGroup> selectItems = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty data list shows one row.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == dataList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FastReplyGroup data;
        // The footer row forwards its click to the placeholder listener, if one is set.
        if (holder instanceof FooterHolder) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (placeHolderClickListener != null) {
                        placeHolderClickListener.onClick();
                    }
                }
            });
        } else {
            data = dataList.get(position);
            // A null group row is left unbound, keeping the recycled holder's check mark, name and
            // click handler.
            if (data == null) {
                return;
            }
            ItemHolder itemHolder = (ItemHolder) holder;

            // The listener fires during binding, so it fires again with the same group whenever
            // the selected row is rebound, for example after notifyDataSetChanged or when the row
            // scrolls back into view.
            if (selectedPosition == position) {
                itemHolder.ivCheckState.setVisibility(View.VISIBLE);
                selectItems.clear();
                selectItems.add(data);
                if (selectChangedListener != null) {
                    selectChangedListener.onChanged(selectItems);
                }
            } else {
                itemHolder.ivCheckState.setVisibility(View.GONE);
            }
            itemHolder.tvGroupName.setText(data.getName());

            itemHolder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time. The
                    // full redraw then clears the old check and sets the new one.
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_footer_add_group, parent, false);
            return new FooterHolder(view);
        }
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_reply_group_select, parent, false);
        return new ItemHolder(view);
    }

    public void setPlaceHolderClickListener(OnPlaceHolderClickListener listener) {
        placeHolderClickListener = listener;
    }

    public void setSelectChangedListener(OnGroupSelectChangedListener listener) {
        selectChangedListener = listener;
    }

    public void updateDataList(List<FastReplyGroup> itemList) {
        dataList.clear();
        // A null list throws a NullPointerException after the old items are cleared.
        dataList.addAll(itemList);
        notifyDataSetChanged();
    }

    public void updateSelectedPosition(int position) {
        // No redraw happens here; the new choice shows on the next bind, for example after
        // updateDataList.
        this.selectedPosition = position;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemContentView;
        private ImageView ivCheckState;
        private TextView tvGroupName;

        ItemHolder(View itemView) {
            super(itemView);
            itemContentView = FindViewUtils.findView(itemView, R.id.ll_item_view);
            tvGroupName = FindViewUtils.findView(itemView, R.id.tv_group_name);
            ivCheckState = FindViewUtils.findView(itemView, R.id.iv_check_state);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnGroupSelectChangedListener {
        void onChanged(List<FastReplyGroup> selectItems);
    }

    public interface OnPlaceHolderClickListener {
        void onClick();
    }
}
