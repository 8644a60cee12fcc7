/*
 * Turns a finished touch on a blank area into a tap or a horizontal swipe and reports it to a
 * listener. ACTION_DOWN stores the start point. ACTION_UP compares it with the end point and with
 * the time since the down event. A small, short touch counts as a tap; otherwise a long enough
 * horizontal move with little vertical drift counts as a left or right swipe.
 */
package ctrip.business.pic.edit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CTFilterWidgetGesturesBlankView extends View {

    private final int SCROLL_TIMEOUT = 3000;//超过3秒的手势, 则认为是无效滑动
    private TouchScrollChangeListener listener;
    private float downX;
    private float downY;
    /**
     * Both slop and swipe thresholds use raw pixel coordinates from MotionEvent and are not scaled
     * for screen density.
     */
    private int touchslop = 5; //手指触点状态变换阈值
    private int tapTimeout = 500;

    public CTFilterWidgetGesturesBlankView(@NonNull Context context) {
        super(context);
    }

    public CTFilterWidgetGesturesBlankView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CTFilterWidgetGesturesBlankView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float abs = Math.abs(upX - downX);
                float abs1 = Math.abs(upY - downY);
                // Duration in milliseconds from the down event to this up event, taken from the
                // event's own timestamps.
                long eventInterval = event.getEventTime() - event.getDownTime();

                // A tap needs at most 5 px of movement on each axis and under 500 ms; for example,
                // moving 3 px in 600 ms is neither a tap nor a swipe, so nothing is reported.
                if (abs <= touchslop && abs1 <= touchslop && eventInterval < tapTimeout) { //点击
                    if (listener != null) {
                        listener.onTopBlankViewClick();
                    }
                } else {
                    // A left swipe means the finger ended more than 50 px left of where it
                    // started. Example: down at x=300 and up at x=200 with 100 px vertical drift
                    // within 3 s reports true. Horizontal moves of 6 to 50 px report nothing.
                    if (downX - upX > 50 && abs1 < 200 && eventInterval < SCROLL_TIMEOUT) {   //NOTE: 水平方向以确定“是否向左移”标准也是50
                        if (listener != null) {
                            listener.TopBlankTouchScrollChange(true);
                        }
                    }
                    if (upX - downX > 50 && abs1 < 200 && eventInterval < SCROLL_TIMEOUT) {
                        if (listener != null) {
                            listener.TopBlankTouchScrollChange(false);
                        }
                    }
                }
                break;
        }
        // The return value comes from the base View, so whether the rest of a gesture reaches this
        // view follows the view's clickable state.
        return super.onTouchEvent(event);

    }

    public interface TouchScrollChangeListener {
        void onTopBlankViewClick();
        /**
         * Called with true for a left swipe and false for a right swipe.
         */
        void TopBlankTouchScrollChange(boolean isScrollLeft);    // 是否向左移
    }

    public void setTouchScrollChangeListener(TouchScrollChangeListener listener) {
        this.listener = listener;
    }

}
