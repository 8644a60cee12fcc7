/*
 * A ViewDragHelper moves only the content child horizontally, between 0 and -maxRightLenght. Its
 * callbacks notify the listeners, and on release they pick open or close by distance. open, close
 * and the release all end in moveTo, which slides or jumps the content and reports onOpen or
 * onClose only when the state flips. onLayout pins the drag view to the right edge and puts the
 * content back at its offset, and computeScroll keeps a slide running frame by frame.
 */
package ctrip.android.reactnative.views.swipeview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a "CRNSwipeoutView": child 0 is the view shown on the right when the content (child
 * 1) is swiped left, up to maxRightLenght pixels; let go past half of that, it opens, else it
 * closes.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /**
     * Called in the order they were added.
     */
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private float maxRightLenght;
    private boolean autoClose = true;
    /**
     * Flips as soon as moveTo runs, before any slide finishes.
     */
    private boolean open;
    /**
     * Laid out flush with the right edge in onLayout.
     */
    private View dragView;

    public SwipeLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content can be dragged; child 0 stays in place.
                return child == getContentView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets the helper capture horizontal drags; with 0 the content
                // won't start a drag.
                return (int) maxRightLenght;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Example with maxRightLenght 200: a left of -250 becomes -200 and a left of 30
                // becomes 0.
                return Math.max(-(int) maxRightLenght, Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                for (SwipeListener l : listeners) {
                    if (open) l.onStartClose(SwipeLayout.this);
                    else l.onStartOpen(SwipeLayout.this);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                for (SwipeListener l : listeners) l.onUpdate(SwipeLayout.this, left, top);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : listeners) l.onHandRelease(SwipeLayout.this, xvel, yvel);
                // Release velocity is ignored. Example with 200: let go at -120, so 120 > 100 and
                // it opens; at -80 it closes.
                if (-releasedChild.getLeft() > maxRightLenght / 2) open(true);
                else close(true);
            }
        });
    }

    private View getContentView() {
        // Null with fewer than two children; moveTo and onLayout then skip the content.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setMaxRightLenght(float length) {
        maxRightLenght = length;
    }

    public float getMaxRightLenght() {
        return maxRightLenght;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    /**
     * Sets the view shown on the drag edge; only the right edge is swiped to.
     */
    public void addDrag(DragEdge edge, View child) {
        // A view given for Left is ignored.
        if (edge == DragEdge.Right) dragView = child;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open(boolean smooth) {
        moveTo(-(int) maxRightLenght, smooth, true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth, false);
    }

    private void moveTo(int left, boolean smooth, boolean toOpen) {
        View content = getContentView();
        if (content != null) {
            // smoothSlideViewTo returns true while the content still has to move; computeScroll
            // then continues the slide. Otherwise the content jumps straight to left.
            if (smooth && dragHelper.smoothSlideViewTo(content, left, content.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                content.offsetLeftAndRight(left - content.getLeft());
            }
        }
        // Listeners hear only real changes, e.g. calling open twice reports onOpen once.
        boolean changed = open != toOpen;
        open = toOpen;
        if (changed) {
            for (SwipeListener l : listeners) {
                if (toOpen) l.onOpen(this);
                else l.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View content = getContentView();
        // Read before super.onLayout, which puts the children back at their laid-out positions.
        int offset = content == null ? 0 : content.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null) {
            int w = dragView.getMeasuredWidth();
            // Uses this layout's own coordinates, so its right edge is right - left.
            dragView.layout(right - left - w, 0, right - left, dragView.getMeasuredHeight());
        }
        // An open row goes back to fully open; otherwise the content goes back to its offset from
        // before layout, so a drag in progress isn't lost.
        if (content != null) content.offsetLeftAndRight(open ? -(int) maxRightLenght : offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always claims the event so the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the slide until the helper reports it has settled.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
