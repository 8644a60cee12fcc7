/*
 * A SeekBar that can be locked. While setCanMove(false) is in effect it refuses every touch;
 * otherwise it consumes the whole gesture and stops its parents from intercepting the drag.
 */
package ctrip.base.ui.videoplayer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CTVideoPlayerSeekbarView extends SeekBar {

    private boolean canMove = true;

    public CTVideoPlayerSeekbarView(Context context) {
        super(context);
    }

    public CTVideoPlayerSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTVideoPlayerSeekbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false makes the view decline the gesture, so touches pass to views underneath
        // and the bar does not move.
        if (!canMove) {
            return false;
        }
        super.dispatchTouchEvent(event);
        // Always reports the event as handled, whatever the SeekBar itself returned, so the rest
        // of the gesture keeps coming here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!canMove) {
            return false;
        }
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over a horizontal drag once the finger is
                // down on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                // The parent may intercept again once the gesture ends by cancel or by lifting the
                // finger.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
}
