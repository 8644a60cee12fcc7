/*
 * RecyclerView adapter that shows each IBUDialogSelectConfig as a row with a title and a check
 * icon. It keeps the caller's list and changes isSelected on those objects directly when the check
 * icon is tapped, then redraws every row. With type "SELECT_SINGLECHOICE" a tap selects that row
 * only; with any other type a tap toggles the row. Rows are padded by 24dp, and only the last row
 * also gets bottom padding.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;

/**
 * 暂支持单选、多选
 */

public class IBUSelectDialogViewAdapter extends RecyclerView.Adapter<IBUSelectDialogViewAdapter.ViewHolder> {

    private ArrayList<IBUDialogSelectConfig> configs;
    private String type;
    private int padding;

    /**
     * Returns the list given to setConfigs, not a copy, so it already holds the tapped selection
     * state.
     */
    public ArrayList<IBUDialogSelectConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(ArrayList<IBUDialogSelectConfig> configs) {
        this.configs = configs;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return configs == null ? 0 : configs.size();
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IBUDialogSelectConfig config = configs.get(position);
        holder.title.setText(config.text);
        boolean needCheck = false;
        // needCheck is computed here and drawn as the check view's selected state.
        if (type.equals("SELECT_SINGLECHOICE")) {
            if (config.isSelected) {
                needCheck = true;
            }
        } else {
            if (config.isSelected) {
                needCheck = true;
            }
        }
        holder.check.setSelected(needCheck);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice: with A selected, tapping B clears every flag and then sets B,
                // leaving only B; tapping A again keeps it selected.
                if (type.equals("SELECT_SINGLECHOICE")) {
                    for (IBUDialogSelectConfig ibuDialogSelectConfig : configs) {
                        ibuDialogSelectConfig.isSelected = false;
                    }
                    config.isSelected = true;
                } else {
                    config.isSelected = !config.isSelected;
                }
                // Rebinds every row, because in single choice a tap also changes the flags of
                // other rows.
                notifyDataSetChanged();
            }
        });
        // Each row has top padding but no bottom padding, so the gap between rows is 24dp; only
        // the last row adds bottom padding to close the list.
        if (position == getItemCount() - 1) {
            holder.itemView.setPadding(padding, padding, padding, padding);
        } else {
            holder.itemView.setPadding(padding, padding, padding, 0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_basebusinessui_baseview_view_dialog_select_item, parent, false);
        // Set during creation, which always comes before any bind, so padding is ready before
        // onBindViewHolder uses it.
        padding = DeviceUtil.getPixelFromDip(24.0F);
        return new ViewHolder(inflate);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        IconFontView check;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            check = itemView.findViewById(R.id.v_check);
        }
    }
}
