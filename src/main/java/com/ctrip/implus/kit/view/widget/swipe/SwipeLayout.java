/*
 * Turns horizontal drags into a sideways translation of the surface child, kept between zero and
 * minus the bottom view's width, so the actions behind it show through. onInterceptTouchEvent
 * watches a gesture until it moves past the touch slop and then claims it. onTouchEvent then
 * follows the finger and, on release, snaps the row open or closed. onLayout reapplies the
 * translation for the current status after every layout, and listeners hear only real changes of
 * status.
 */
package com.ctrip.implus.kit.view.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that slides sideways: the last child is the surface, the child before it the actions
 * underneath, laid out at the right edge. Dragging the surface to the left past half the actions'
 * width opens the row, anything less closes it again.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {Open, Close}

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /**
     * Called in insertion order; a listener added twice is called twice.
     */
    private final List<SwipeListener> listeners = new ArrayList<>();
    /**
     * Distance in pixels a finger must move sideways before a gesture counts as a swipe.
     */
    private final int touchSlop;
    private boolean swipeEnabled = true;
    /**
     * The state the row last settled in; during a drag it keeps its old value until the finger is
     * lifted.
     */
    private Status status = Status.Close;
    /**
     * Finger x and surface translation at the start of the gesture. Moves are measured from both,
     * so a drag that starts on an open row continues from -width instead of jumping.
     */
    private float downX;
    private float downOffset;
    /**
     * Set once the slop is passed; from then on the intercept returns true and the gesture goes to
     * onTouchEvent.
     */
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            // Right-aligns the bottom view in local coordinates (right - left is this layout's
            // width) and keeps the top and bottom that FrameLayout gave it.
            bottomView.layout(right - left - width, bottomView.getTop(), right - left, bottomView.getBottom());
        }
        // Re-derives the translation from the status, because the bottom view's width may have
        // changed. This also completes an open() called before the first layout, when maxOffset
        // was still 0.
        setOffset(status == Status.Open ? -maxOffset() : 0);
    }

    public void open() {
        open(true);
    }

    public void open(boolean notify) {
        setOffset(-maxOffset());
        changeStatus(Status.Open, notify);
    }

    public void close() {
        close(true);
    }

    public void close(boolean notify) {
        setOffset(0);
        changeStatus(Status.Close, notify);
    }

    private void changeStatus(Status newStatus, boolean notify) {
        // The status is stored even when notify is false; listeners run only on a real change, so
        // open() on an open row calls nobody.
        boolean changed = status != newStatus;
        status = newStatus;
        if (!notify || !changed) {
            return;
        }
        // Iterates a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (newStatus == Status.Open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private int maxOffset() {
        View bottomView = getBottomView();
        // Uses the laid-out width, not the measured one, so this is 0 until the first layout.
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    private float offset() {
        View surface = getSurfaceView();
        return surface == null ? 0 : surface.getTranslationX();
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface != null) {
            // Clamps to [-maxOffset, 0]: with a 200 px bottom view, -260 becomes -200 and +30
            // becomes 0, so the surface never slides right.
            surface.setTranslationX(Math.max(-maxOffset(), Math.min(0, offset)));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off or no bottom view, touches go to the children unchanged.
        if (!swipeEnabled || getBottomView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = offset();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Stays false inside the slop, so taps still reach the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = offset();
                // Returning true on down asks for the rest of the gesture; the down only arrives
                // here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: bottom 200 px, row closed, down at x=300, move to x=150 gives 0 + 150 -
                // 300 = -150.
                setOffset(downOffset + ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps on release, and cancel is treated like up: from -150, 150 > 100 opens to
                // -200; from -80 the row closes to 0.
                if (-offset() > maxOffset() / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
