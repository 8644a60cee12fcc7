/*
 * Binds a list of actions to grid cells, each showing an icon and a title, and calls the action's
 * onClick when its cell is tapped. The adapter keeps its own list, which updateDataList replaces
 * as a whole before asking the RecyclerView to rebind every cell. View holders are inflated from
 * one item layout and cache the root, icon and title views, so binding does not look them up
 * again.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ActionsRecyclerAdapter extends RecyclerView.Adapter<ActionsRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<BaseAction> mBaseActions;

    public ActionsRecyclerAdapter(Context context) {
        mContext = context;
        mBaseActions = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mBaseActions.size();
    }

    /**
     * Null clears the list, leaving an empty grid; the caller's list is copied, so later changes
     * to it show only after the next call.
     */
    public void updateDataList(List<BaseAction> effectsList) {
        mBaseActions.clear();
        if (null != effectsList) {
            mBaseActions.addAll(effectsList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The action is captured on each bind, so a recycled cell always triggers the action it
        // currently shows.
        final BaseAction info = mBaseActions.get(position);
        holder.imageView.setImageResource(info.getIconResId());
        holder.textview.setText(info.getTitle());
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onClick();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the item layout's layout params apply.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.implus_recycle_item_more_panel_action, parent,
                false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textview;
        public ImageView imageView;
        public View contentView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole cell is the click target, not only the icon or the text.
            this.contentView = itemView;
            this.textview = (TextView) FindViewUtils.findView(itemView, R.id.tv_extend);
            this.imageView = (ImageView) FindViewUtils.findView(itemView, R.id.iv_extend);
        }
    }
}
