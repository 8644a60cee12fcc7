/*
 * Keeps normal text scrolling while letting one optional listener see every touch event first; the
 * listener cannot consume events, because the super result is always returned.
 */
package ctrip.base.commoncomponent.util;

import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomTextViewScrollingMovementMethod extends ScrollingMovementMethod {
    private TouchListener touchListener;

    public void setOnTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener{
        void onTouch(TextView textView,MotionEvent motionEvent);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        // The null check lets touches work before any listener is set.
        if (null != touchListener){
            touchListener.onTouch(widget,event);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
