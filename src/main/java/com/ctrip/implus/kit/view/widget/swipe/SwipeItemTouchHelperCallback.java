/*
 * Drives drag-to-reorder for the quick-reply list through ItemTouchHelper, with dragging allowed
 * and swiping turned off. While a row is dragged, onMove swaps entries in the adapter's data list
 * one step at a time and records the positions of the last step. When the drag ends, clearView
 * restores the row colour and, if those positions differ, passes the reordered list to the
 * UpdateSortListener. setRecyclerAdapter must be called before any drag, since onMove, onSwiped
 * and clearView read the list through the adapter field.
 */
package com.ctrip.implus.kit.view.widget.swipe;

import android.graphics.Color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.adapter.FastReplySwipeAdapter;

import java.util.Collections;
import java.util.List;

public class SwipeItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private FastReplySwipeAdapter adapter;
    /**
     * Positions of the latest onMove step, kept until clearView uses them to decide whether the
     * order changed, then reset to 0.
     */
    private int fromPos,toPos;
    private UpdateSortListener updateSortListener;//更新顺序的接口回调

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // The footer holder gets the idle state as its drag flags and no swipe flags, so no
        // direction is enabled and it cannot be picked up.
        if(viewHolder instanceof FastReplySwipeAdapter.SwipeFooterHolder){
            return makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE,0);
        }else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Swipe flags are zero in both branches, so a user swipe gesture never starts on these
            // rows.
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();

        // Both positions must lie inside the data list; a position at or past its size returns
        // false and the row does not move.
        if (to < adapter.getDataList().size()&& from < adapter.getDataList().size()) {
            // Adjacent swaps shift the item one slot at a time: moving from 1 to 3 swaps (1,2)
            // then (2,3), so A,B,C,D becomes A,C,D,B, the same as removing at 1 and inserting at
            // 3.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(adapter.getDataList(),i,i+1);
                }
            } else {
                // Upward moves mirror this: moving from 3 to 1 turns A,B,C,D into A,D,B,C.
                for (int i = from; i > to; i--) {
                    Collections.swap(adapter.getDataList(),i,i-1);
                }
            }
            // Only the latest step is kept, so clearView compares the positions of that step, not
            // the drag's start and end.
            fromPos=from;
            toPos=to;
            // The data list has already been reordered, so the view animation here matches the new
            // data.
            adapter.notifyItemMoved(from,to);
        }else{
            return false;
        }

        // 返回true表示数据移动成功，这时才会调用clearView并且真正刷新界面，否则会闪回原位
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the row at the holder's position from both the adapter's display and its data
        // list, so the two stay the same length.
        int pos = viewHolder.getAdapterPosition();
        adapter.notifyItemRemoved(pos);// 这里是让recyclerview删除数据
        adapter.getDataList().remove(pos);// 这里更新集合/数据源中的数据
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any active state shades the picked row light grey; for ItemSwipeHolder only its item
        // view is coloured, not the whole itemView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof FastReplySwipeAdapter.ItemSwipeHolder) {
                ((FastReplySwipeAdapter.ItemSwipeHolder)viewHolder).item.setBackgroundColor(Color.LTGRAY);
            }else{
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag ends and resets the row to white, using the same holder-type rule as
        // onSelectedChanged.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof FastReplySwipeAdapter.ItemSwipeHolder) {
            ((FastReplySwipeAdapter.ItemSwipeHolder)viewHolder).item.setBackgroundColor(Color.WHITE);
        }else{
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }
        // Reports the new order once per drag; resetting both positions to 0 stops a later
        // clearView with no move from reporting again.
        if(fromPos!=toPos){//发生位置更改回调
            if(updateSortListener!=null){
                updateSortListener.updateSort(adapter.getDataList());
            }
            fromPos=toPos=0;
        }
    }
    public void setRecyclerAdapter(FastReplySwipeAdapter fastReplySwipeAdapter) {
        this.adapter = fastReplySwipeAdapter;
    }

    /**
     * Receives the adapter's whole data list after the reorder, not just the two moved positions.
     */
    public interface UpdateSortListener<T>{
        public void updateSort(List<T> data);
    }

    public void setUpdateSortListener(UpdateSortListener updateSortListener){
        this.updateSortListener=updateSortListener;
    }
}
