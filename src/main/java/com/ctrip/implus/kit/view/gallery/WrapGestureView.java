/*
 * RelativeLayout that watches the touches going to its children and turns a mostly vertical
 * downward drag into drag-to-dismiss. It moves and shrinks itself with the finger and reports the
 * distance to OnSwipeListener. On release it either reports a finished swipe or snaps back and
 * reports a reset. onInterceptTouchEvent always returns false, so children keep receiving every
 * event, while onTouchEvent consumes any event that reaches this view. OnCanSwipeListener is
 * checked on every move, and the swipe listener must be set before the first drag because it is
 * called without a null check.
 */
package com.ctrip.implus.kit.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class WrapGestureView extends RelativeLayout {

    /**
     * Latched once a drag starts and held until the finger lifts, so later moves keep following
     * the finger even when they turn sideways.
     */
    private boolean swiping;
    private float downX, downY;
    private float startTranslationY, startTranslationX;
    /**
     * Distance in pixels used to scale the view; release counts as a finished swipe past 500 / 3 =
     * 166 px, using integer division.
     */
    private static final int DRAG_DISTANCE = 500;

    private OnSwipeListener swipeListener;
    private OnCanSwipeListener canSwipeListener;

    public WrapGestureView(Context context) {
        this(context, null);
    }

    public WrapGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface OnCanSwipeListener {
        boolean canSwipe();
    }

    public interface OnSwipeListener {
        void onSwipe(float swipeTranslation);
        void onSwipeReset();
        void onSwipeFinished();
    }

    private void resetView() {
        setAlpha(1f);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Raw screen coordinates and the current translation are stored so each move is
            // measured from this touch-down point.
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationY = getTranslationY();
                startTranslationX = getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // While the gate refuses, for example while the photo is zoomed, this move neither
                // starts nor continues a drag.
                if (canSwipeListener != null && !canSwipeListener.canSwipe()) {
                    break;
                }
                // Starts only for a downward move longer than two touch slops whose horizontal
                // part is under half the vertical part. With a slop of 8, deltaY must exceed 16,
                // and at deltaY 40, |deltaX| must stay below 20.
                if ((deltaY > 0 && Math.abs(deltaY) > 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && (Math.abs(deltaX) < Math.abs(deltaY) / 2)) || swiping) {
                    swipeListener.onSwipe(deltaY);
                    // Makes the view transparent so the separately faded background behind it
                    // shows through.
                    setBackgroundColor(0); // Make it transparent
                    swiping = true;
                    setTranslationY(startTranslationY + deltaY);
                    setTranslationX(startTranslationX + deltaX);
                    // Scale shrinks with distance: deltaY 200 gives 0.6, and 400 would give 0.2,
                    // which is clamped to 0.3.
                    float alpha = 1 - deltaY / DRAG_DISTANCE;
                    if (alpha < 0.3) {
                        alpha = 0.3f;
                    }
                    setScaleX(alpha);
                    setScaleY(alpha);
                }
                // Reset once the finger is above the start point.
                if (deltaY < 0) {
                    // Resets position and scale, but swiping stays latched, so moving back down
                    // resumes the drag.
                    resetView();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // Past 166 px the swipe finishes without resetting, so the view stays where it
                    // was dropped while the screen closes; every other release, including a plain
                    // tap, resets the view and reports a reset.
                    if (getTranslationY() > (DRAG_DISTANCE / 3)) {
                        swipeListener.onSwipeFinished();
                        return false;
                    }
                }
                resetView();
                swipeListener.onSwipeReset();
                break;
            default:
                break;
        }
        return false;
    }

    public void setOnGestureListener(OnCanSwipeListener listener) {
        canSwipeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

}
