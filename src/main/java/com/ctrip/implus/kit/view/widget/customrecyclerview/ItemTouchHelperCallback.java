/*
 * Lets the user reorder list items by dragging, while a footer row cannot be dragged. Each onMove
 * step swaps neighbouring entries in the adapter's data list and records the step's positions. On
 * release, clearView restores the white background and, if the positions differ, passes the list
 * to UpdateSortListener. setRecyclerAdapter must be called before any drag, because onMove,
 * onSwiped and clearView use adapter without a null check.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.graphics.Color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private CustomRecyclerViewAdapter adapter;

    private UpdateSortListener updateSortListener;

    /**
     * These hold the positions from the latest onMove step and are reset to 0 once a new order has
     * been reported.
     */
    private int fromPos;
    private int toPos;

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.WHITE);  //松手时恢复白色背景
        if (fromPos != toPos) { //只有位置发生改变时，才通知排序更新
            if (updateSortListener != null) {
                updateSortListener.updateSort(adapter.getDataList());
            }
            fromPos = toPos = 0;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Both flags are 0 for the footer, so it can be neither dragged nor swiped.
        if (viewHolder instanceof CustomRecyclerViewAdapter.VHFooter) {//禁止拖拽底部栏
            return makeMovementFlags(0, 0);
        }
        final int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            //上下拖拽
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Swipe flags are 0 for every item, so rows can only be dragged.
        final int swpeFlags = 0;
        return makeMovementFlags(dragFlags, swpeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        int fromPosition = source.getAdapterPosition();//得到拖动ViewHolder的position
        int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
        // Refuses positions at or beyond the data size. For example, with 5 items and a footer at
        // adapter position 5, a target of 5 returns false.
        if (toPosition >= adapter.getDataList().size() || fromPosition >= adapter.getDataList().size()) {
            return false;
        }
        // Swapping one neighbour at a time moves the item and shifts the others. For example,
        // moving from 1 to 3 swaps (1,2) then (2,3), so the old items 2 and 3 shift to 1 and 2.
        if (fromPosition < toPosition) {//分别把中间所有的item的位置重新交换
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(adapter.getDataList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(adapter.getDataList(), i, i - 1);
            }
        }
        fromPos = fromPosition;
        toPos = toPosition;

        // The data list is already reordered here, so the notified move matches what the adapter
        // will bind.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the state is idle, ItemTouchHelper passes a null holder, so only drag or swipe
        // states touch the view; clearView later restores white.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) { //不是静止状态
            //滑动或者拖拽的时候就改变颜色
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The removal is notified before the entry is removed from the data list.
        int position = viewHolder.getAdapterPosition();
        adapter.notifyItemRemoved(position);
        adapter.getDataList().remove(position);
    }

    public void setRecyclerAdapter(CustomRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUpdateSortListener(UpdateSortListener updateSortListener) {
        this.updateSortListener = updateSortListener;
    }

    /**
     * The field and the call site use the raw type, so the list passed in is whatever getDataList
     * returns.
     */
    public interface UpdateSortListener<T> {
        void updateSort(List<T> list);
    }
}
