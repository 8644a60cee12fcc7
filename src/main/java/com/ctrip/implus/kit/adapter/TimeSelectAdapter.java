/*
 * Shows a list of time strings in one of three selection modes. NONE shows them as plain,
 * non-clickable labels, SINGLE lets one row be checked, and MULTI lets any set of rows be toggled.
 * SINGLE state is kept in selectedPosition, and the MULTI set in selectItems, which holds the time
 * strings themselves. In SINGLE mode a click stores the position and rebinds every row; the bind
 * of the selected row then fills selectItems and notifies the listener. setSelectMode does not
 * notify, so rows already bound keep their old look until the next rebind.
 */
package com.ctrip.implus.kit.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectAdapter extends RecyclerView.Adapter<TimeSelectAdapter.ItemHolder> {

    public enum SelectMode {
        NONE, SINGLE, MULTI
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvWorkOrOffTime;
        private TextView tvTime;
        private ImageView ivCheckState;
        private RelativeLayout itemContentView;

        ItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_time);
            ivCheckState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
            tvWorkOrOffTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_off_or_work_time);
        }
    }

    private SelectMode selectMode = SelectMode.NONE;
    /**
     * A value of -1 means no row is chosen; it is read only in SINGLE mode.
     */
    private int selectedPosition = -1;
    private List<String> dataList = new ArrayList<>();
    /**
     * Holds the time strings rather than positions, so in MULTI mode two rows with equal text
     * share one check state, and remove drops only the first match.
     */
    private List<String> selectItems = new ArrayList<>();
    private OnTimeSelectChangedListener selectChangedListener;

    public void setSelectChangedListener(OnTimeSelectChangedListener listener) {
        selectChangedListener = listener;
    }

    public void setSelectMode(SelectMode mode) {
        selectMode = mode;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_time_select, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final String timeText = dataList.get(position);
        // A row with empty text returns early, so a recycled holder keeps whatever it showed
        // before, its click listener included.
        if (TextUtils.isEmpty(timeText)) {
            return;
        }
        boolean setClick = true;
        if (selectMode == SelectMode.NONE) {
            holder.ivCheckState.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
            holder.tvWorkOrOffTime.setVisibility(View.VISIBLE);
            holder.tvWorkOrOffTime.setText(timeText);
            setClick = false;
        } else {
            holder.ivCheckState.setVisibility(View.VISIBLE);
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvWorkOrOffTime.setVisibility(View.GONE);
            holder.tvTime.setText(timeText);
        }
        if (selectMode == SelectMode.SINGLE) {
            // The listener fires from the bind of the selected row, so it runs every time that row
            // is bound, for example on each notifyDataSetChanged or when the row scrolls back into
            // view, and not only on a click.
            if (selectedPosition == position) {
                holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);
                selectItems.clear();
                selectItems.add(timeText);
                if (selectChangedListener != null) {
                    selectChangedListener.onChanged(selectItems);
                }
            } else {
                holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
            }
        } else if (selectMode == SelectMode.MULTI) {
            // MULTI icons are rebuilt from selectItems on every bind, so recycled rows show the
            // right state.
            holder.ivCheckState.setBackgroundResource(selectItems.contains(timeText)
                    ? R.drawable.implus_ic_select : R.drawable.implus_select_none);
        }
        if (setClick) {
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode == SelectMode.SINGLE) {
                        // The current adapter position is read at click time rather than using the
                        // captured bind position, which can be stale. The full notify then
                        // rebinds, so the old row unchecks and the new row checks and reports.
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    } else if (selectMode == SelectMode.MULTI) {
                        if (selectItems.contains(timeText)) {
                            selectItems.remove(timeText);
                            // MULTI updates the icon directly rather than rebinding; the bind
                            // path sets MULTI icons from selectItems.
                            holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
                        } else {
                            selectItems.add(timeText);
                            holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);
                        }
                        if (selectChangedListener != null) {
                            selectChangedListener.onChanged(selectItems);
                        }
                    }
                }
            });
        } else {
            // Clearing the listener stops a holder recycled from a SINGLE or MULTI binding from
            // keeping its old click behavior.
            holder.itemContentView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Copies the entries into dataList, while selectedPosition and selectItems are kept, so an
     * earlier SINGLE position or MULTI strings still apply to the new data. A null list makes
     * addAll throw a NullPointerException.
     */
    public void updateDataList(List<String> weekList) {
        dataList.clear();
        dataList.addAll(weekList);
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter's own selectItems list, so later selections change the same list the
     * listener was given.
     */
    public interface OnTimeSelectChangedListener {
        void onChanged(List<String> selectItems);
    }
}
