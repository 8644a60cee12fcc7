/*
 * A LinearLayoutManager that catches IndexOutOfBoundsException during child layout instead of
 * letting it crash. It also gives smooth scrolls a fixed speed.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description :
 * <p>
 * 布局时捕获越界异常，并调整平滑滚动速度的布局管理
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the exception is thrown, the stack trace is printed and that layout pass ends early;
        // the next layout request tries again.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the manager's own vector, which takes orientation and reverse layout into
                // account.
                return FixedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            /**
             * 返回：滑过1px时经历的时间(ms)。
             */
            @Override
            protected float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                // 0.05 ms per pixel, so a 1000 px scroll takes about 50 ms, whatever the screen
                // density.
                return 0.05f;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
