/*
 * Shows one row per WorkTimeModel, with its week label and two time ranges, A and B, each
 * formatted as "start - end". Tapping a range, or the delete view in edit mode, passes that row's
 * model to the ItemClickListener. updateWorkTime replaces the whole list and rebinds all rows. The
 * edit flag is read during bind, so setIsSupportEdit affects only rows bound after it is called.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class WorkTimeInWeekAdapter extends RecyclerView.Adapter<WorkTimeInWeekAdapter.ItemHolder> {

    /**
     * Each callback receives the WorkTimeModel of the tapped row, as captured when that row was
     * bound.
     */
    public interface ItemClickListener {
        void onSectionTimeAClick(WorkTimeModel model);

        void onSectionTimeBClick(WorkTimeModel model);

        void onDeleteItemClick(WorkTimeModel model);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView workTimeWeekView;
        private TextView timeViewSectionA;
        private TextView timeViewSectionB;
        private TextView deleteTimeView;

        public ItemHolder(View v) {
            super(v);
            workTimeWeekView = (TextView) FindViewUtils.findView(v, R.id.tv_work_time_week);
            timeViewSectionA = (TextView) FindViewUtils.findView(v, R.id.tv_work_time_section_a);
            timeViewSectionB = (TextView) FindViewUtils.findView(v, R.id.tv_work_time_section_b);
            deleteTimeView = (TextView) FindViewUtils.findView(v, R.id.iv_delete_work_time);
        }
    }

    /**
     * Owned by the adapter: updateWorkTime copies entries into it, so the caller's list can change
     * without affecting the rows until the next update.
     */
    private List<WorkTimeModel> workTimeList = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private boolean isSupportEdit;

    public WorkTimeInWeekAdapter(Context context) {
    }

    public void setIsSupportEdit(boolean isEdit){
        this.isSupportEdit = isEdit;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_work_time, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final WorkTimeModel workTime = workTimeList.get(position);
        if (workTime != null) {
            holder.workTimeWeekView.setText(workTime.getWeek());
            // Range A is formatted as given; for example, start 09:00 and end 18:00 give "09:00 -
            // 18:00".
            holder.timeViewSectionA.setText(String.format("%s - %s", workTime.getWorkTimeA(), workTime.getOffWorkTimeA()));
            // Range B is optional: if either end is null, the row shows "00:00 - 00:00" instead of
            // a partial range.
            if (workTime.getWorkTimeB() == null || workTime.getOffWorkTimeB() == null) {
                holder.timeViewSectionB.setText(String.format("%s - %s", "00:00", "00:00"));
            } else {
                holder.timeViewSectionB.setText(String.format("%s - %s", workTime.getWorkTimeB(), workTime.getOffWorkTimeB()));
            }
            // Listeners are set again on every bind, so a recycled holder always reports the model
            // of its current row.
            holder.timeViewSectionA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSectionTimeAClick(workTime);
                    }
                }
            });
            holder.timeViewSectionB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSectionTimeBClick(workTime);
                    }
                }
            });
            // Edit mode shows the delete view and attaches its listener; otherwise the view is hidden.
            if(isSupportEdit) {
                holder.deleteTimeView.setVisibility(View.VISIBLE);
                holder.deleteTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onDeleteItemClick(workTime);
                        }
                    }
                });
            }else{
                holder.deleteTimeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return workTimeList.size();
    }

    /**
     * A null list makes addAll throw a NullPointerException; the full notify rebinds every row
     * after the copy.
     */
    public void updateWorkTime(List<WorkTimeModel> workTimeList) {
        this.workTimeList.clear();
        this.workTimeList.addAll(workTimeList);
        notifyDataSetChanged();
    }
}
