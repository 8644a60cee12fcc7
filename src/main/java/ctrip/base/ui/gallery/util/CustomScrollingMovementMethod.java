/*
 * Extends the standard scrolling movement so a caller can watch every touch on the TextView. The
 * registered listener sees each event first, and the normal scrolling then handles it.
 */
package ctrip.base.ui.gallery.util;

import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomScrollingMovementMethod extends ScrollingMovementMethod {
    static public interface TouchListener{
        void onTouch(TextView widget, MotionEvent event);
    }
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
        // With no listener set, touches go straight to the default scrolling.
        if(mOnTouchListener != null){
        	mOnTouchListener.onTouch(widget, event);
        }
		
		return super.onTouchEvent(widget, buffer, event);
	}
	
	private TouchListener mOnTouchListener;
	public void setOnTouchListener(TouchListener touchListener){
		mOnTouchListener = touchListener;
	}
}
