/*
 * ViewPager whose swiping can be switched off with setScrollable. While it is off, it neither
 * intercepts nor handles touches, so the children get the whole gesture. An up or cancel event
 * passing through the intercept step turns swiping back on and dismisses the shared preview popup.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class EmotionViewPager extends ViewPager {
    public EmotionViewPager(Context context) {
        super(context);
    }

    private boolean scrollable = true;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before the scrollable check, so the end of a gesture always restores swiping, even
        // one started while it was disabled.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            setScrollable(true);
            EmoPopupManager.instance().dismissPopWindow();
        }
        
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public EmotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
}
