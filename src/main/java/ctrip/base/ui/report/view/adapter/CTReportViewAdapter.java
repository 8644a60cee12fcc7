/*
 * Shows report entries in a RecyclerView as one text row per model, and passes a tap on a row's
 * text, with that row's model, to one optional listener. setData copies the given items into the
 * adapter's own list, which getItemCount and onBindViewHolder read; onCreateViewHolder inflates
 * each row and finds its text view once.
 */
package ctrip.base.ui.report.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.report.model.CTReportModel;

import java.util.ArrayList;

/**
 * Report list adapter
 */
public class CTReportViewAdapter extends RecyclerView.Adapter {

    private OnItemClickListener onItemClickListener;
    /**
     * The adapter owns this list; setData empties it and adds the caller's items, so later changes
     * to the caller's list are not seen here.
     */
    private ArrayList<CTReportModel> reportModels = new ArrayList<>();

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView reportNameTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            reportNameTv = (TextView) itemView.findViewById(R.id.common_report_item_name_tv);
        }
    }

    @Override
    public int getItemCount() {
        return reportModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is captured as final, so a click reports the item bound at this position; a
        // recycled holder gets a new listener on each bind.
        final CTReportModel reportModel = reportModels.get(position);
        // The cast holds because onCreateViewHolder only creates ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.reportNameTv.setText(reportModel.getReportName());
        itemHolder.reportNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before a listener is set, or after null is set, do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(reportModel);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params and leaves
        // attaching to the RecyclerView.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_view_item, parent, false));
    }

    /**
     * Replaces the current items with the given list; null clears it.
     *
     * @param data
     */
    public void setData(ArrayList<CTReportModel> data) {
        // No change notification is sent here, so the list on screen does not redraw from this
        // call alone.
        this.reportModels.clear();
        if (data != null) {
            this.reportModels.addAll(data);
        }
    }

    /**
     * Listener callback
     */
    public interface OnItemClickListener {

        void onItemClick(CTReportModel model);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
