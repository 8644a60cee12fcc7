/*
 * Draws group headers above list rows. A row starts a group when its group name is non-empty and
 * differs from the previous position's name. getItemOffsets reserves groupHeight above such rows,
 * and onDrawOver measures, lays out and draws the listener's header view into that space, on top
 * of the list. Instances come only from Builder, where groupHeight stays 0 unless set.
 */
package com.ctrip.implus.kit.view.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section headers over a list: a header view of the group's height above the first row of each
 * group (rows of one group share a group name).
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    public interface GroupListener {
        String getGroupName(int position);

        View getGroupView(int position);
    }

    private final GroupListener listener;
    private final int groupHeight;

    private SectionDecoration(Builder builder) {
        this.listener = builder.listener;
        this.groupHeight = builder.groupHeight;
    }

    private boolean isFirstInGroup(int position) {
        String name = listener.getGroupName(position);
        // Rows with a null or empty name never get a header. A group that follows such a row
        // starts at its first named row.
        if (TextUtils.isEmpty(name)) return false;
        // Example: names A, A, B put headers at positions 0 and 2.
        return position == 0 || !name.equals(listener.getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = isFirstInGroup(position) ? groupHeight : 0;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isFirstInGroup(position)) continue;
            // A null header view is skipped, which leaves the reserved space empty.
            View header = listener.getGroupView(position);
            if (header == null) continue;
            // The header is not attached to any parent that would lay it out, so it is sized
            // exactly to the list's inner width and groupHeight on every draw.
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, width, groupHeight);
            c.save();
            // Moves the canvas to just above the row, into the offset that getItemOffsets
            // reserved. save and restore keep the shift from carrying over to the next header.
            c.translate(parent.getPaddingLeft(), child.getTop() - groupHeight);
            header.draw(c);
            c.restore();
        }
    }

    public static class Builder {
        private final GroupListener listener;
        private int groupHeight;

        private Builder(GroupListener listener) {
            this.listener = listener;
        }

        public static Builder init(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            this.groupHeight = groupHeight;
            return this;
        }

        public SectionDecoration build() {
            return new SectionDecoration(this);
        }
    }
}
