/*
 * Draws a horizontal divider strip under rows of a vertical RecyclerView. getItemOffsets reserves
 * size pixels under each row that hasDivider allows, and onDraw paints a rect into that same gap,
 * so the two stay in step only through hasDivider. The setters change colour, thickness and left
 * inset, and the change shows on the next layout or draw.
 */
package com.ctrip.implus.kit.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider line of a size and colour under each row of a vertical list (after the last row too
 * unless told not to), inset from the left by the padding.
 */
public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private final boolean drawLast;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = 1;
    private int padding;

    public RecyclerViewDecoration() {
        this(true);
    }

    public RecyclerViewDecoration(boolean drawLast) {
        this.drawLast = drawLast;
        // Default paint colour, replaced by setColor.
        paint.setColor(0xFFDDDDDD);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Every row gets a divider when drawLast is set or no adapter is attached. Otherwise only rows
     * above the last adapter position do: with 5 items, that is positions 0 to 3.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return drawLast || adapter == null || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line runs from the parent's left padding plus the extra inset to the edge of the
        // parent's right padding.
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            // The strip starts at the child's bottom edge, so it fills the gap that getItemOffsets
            // reserved under that row.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
