/*
 * Both touch entry points of ViewPager get the same guard: they return false while the pager is
 * disabled and otherwise defer to ViewPager. An IllegalArgumentException raised inside ViewPager's
 * handling is caught and the event is reported as not handled.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager for zoomable images: a disabled pager (setEnabled(false)) does not page, and the pointer
 * index errors that a child's pinch can cause in ViewPager's own touch handling are dropped.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps every touch with the children, so the pager neither intercepts nor
        // scrolls.
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
