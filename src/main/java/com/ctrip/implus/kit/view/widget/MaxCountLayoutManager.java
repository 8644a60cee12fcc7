/*
 * Caps a vertical list's measured height at maxCount rows. Once children exist, onMeasure takes
 * the first child's measured height as the height of every row and multiplies it by the smaller of
 * maxCount and the item count.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list no higher than its first rows allow: it measures at most maxCount rows.
 */
public class MaxCountLayoutManager extends LinearLayoutManager {

    /**
     * With the default, the cap never applies, so the height simply follows the item count.
     */
    private int maxCount = Integer.MAX_VALUE;

    public MaxCountLayoutManager(Context context) {
        super(context);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = Math.min(maxCount, state.getItemCount());
        // With no items, or before any child has been laid out, there is no row to measure, so
        // normal LinearLayoutManager measuring is used instead.
        if (count <= 0 || getChildCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // Only the first row is measured. For example, 8 items with maxCount 5 and a 120 px first
        // row give 600 px, whatever height the other rows have. The width is the spec's size,
        // whatever its mode.
        View first = getChildAt(0);
        int rowHeight = first.getMeasuredHeight();
        int width = View.MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(width, rowHeight * count);
    }
}
