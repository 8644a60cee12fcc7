/*
 * Lays out children in a grid of fixed-size cells, filling rows left to right and centring each
 * child in its cell. The cell width and height come from setCellWidth and setCellHeight, each of
 * which requests a new layout. onMeasure fits every child inside one cell, and onLayout then
 * places the children using the cell size and the laid-out width.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ChatMessageInputBarGridView extends ViewGroup {

    /**
     * 每个Cell的宽
     */
    private int mCellWidth;
    /**
     * 每个Cell的高
     */
    private int mCellHeight;

    public ChatMessageInputBarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageInputBarGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加ChildView，并将其ID设为参数id。
     *
     * @param id   ChildView的id
     * @param view 子View
     */
    public void addView(int id, View view) {
        view.setId(id);
        addView(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = mCellWidth;
        int cellHeight = mCellHeight;

        int w = r - l;
        // Columns are as many whole cells as fit: a 400px wide grid with 100px cells has 4.
        int columnCount = (w / cellWidth);
        if (columnCount < 0) {
            columnCount = 1; // 至少1列
        }

        int x = 0;
        int y = 0;
        int col = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Centres the child in its cell: a 60px wide child in the second 100px column starts
            // at 100 + (100 - 60) / 2 = 120.
            int cx = x + (cellWidth - childWidth) / 2;
            int cy = y + (cellHeight - childHeight) / 2;
            child.layout(cx, cy, cx + childWidth, cy + childHeight);

            // After the last column, the position wraps to the start of the next row.
            if (col >= columnCount - 1) {
                x = 0;
                y += cellHeight;
                col = 0;
            } else {
                x += cellWidth;
                ++col;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets each child be smaller than a cell but never larger.
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(cellWidthSpec, cellHeightSpec);
        }

        // Asks for room to fit every child in one row, clamped by resolveSize to what the parent
        // allows.
        int width = resolveSize(mCellWidth * childCount, widthMeasureSpec);
        // The height assumes four columns, or fewer if the width holds fewer cells, rounded up.
        // For example, 9 children in four columns give 3 rows.
        int columns = mCellWidth > 0 ? Math.min(4, Math.max(1, width / mCellWidth)) : 4;
        int count = (childCount / columns) + ((childCount % columns) != 0 ? 1 : 0);
        int height = resolveSize(mCellHeight * count, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setCellHeight(int cellHeight) {
        mCellHeight = cellHeight;
        requestLayout();
    }

    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
        requestLayout();
    }
}
