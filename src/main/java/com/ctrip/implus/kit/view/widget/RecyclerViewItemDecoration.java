/*
 * Sets the gaps around each grid cell from its adapter position alone. It assumes positions fill
 * the columns left to right, spanCount cells per row.
 */
package com.ctrip.implus.kit.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: a horizontal and a vertical spacing, for a number of
 * columns.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int edgeSpacing;
    private final int spanCount;

    public RecyclerViewItemDecoration(int horizontalSpacing, int verticalSpacing, int edgeSpacing, int spanCount) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.edgeSpacing = edgeSpacing;
        // There is always at least one column, so the modulo below never divides by zero.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Outer columns get edgeSpacing on their outer side, and inner sides get half of
        // horizontalSpacing, so two neighbours add up to one gap. With spacing 10 and 3 columns,
        // the middle cell gets 5 on each side. An odd spacing of 11 gives 5 + 5. With one column,
        // both sides get edgeSpacing.
        int column = position % spanCount;
        outRect.left = column == 0 ? edgeSpacing : horizontalSpacing / 2;
        outRect.right = column == spanCount - 1 ? edgeSpacing : horizontalSpacing / 2;
        // The first row has no top gap, and no cell ever gets a bottom offset.
        outRect.top = position < spanCount ? 0 : verticalSpacing;
    }
}
