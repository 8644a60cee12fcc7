/*
 * Static helpers for the calendar views: same-day comparison, dip-to-pixel conversion, a row
 * height taken from the screen width, and a list scroll that brings a given row to the top.
 * smoothScrollToPositionFromTop pairs a posted smooth scroll with a one-shot scroll listener that
 * snaps to the row with setSelection once scrolling stops.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.Calendar;

final class CalendarUtils {
    /**
     * Computed once at class load with integer division from left to right. Example: a width of
     * 1080 gives 11880, then 1188, then 169.
     */
    private static int sCalendarLineHeight = DensityUtils.getScreenWidth() * 11 / 10 / 7;


    /**
     * Matches on year and day of year only, so the time of day is ignored; if either argument is
     * null, the result is false.
     */
    public static boolean calendarsIsSameDay(Calendar calendar, Calendar calendar2) {
        if (null == calendar || null == calendar2) {
            return false;
        } else if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Get the {@link View} for the specified adapter position. This function
     * will only return views that are currently attached to the parent;
     * detached or scrap views will not be returned.
     *
     * @param adapterView   Parent
     * @param adapterPosition Position to fetch the view for
     * @return The view that has been attached to the parent, or
     *         null if no such view exists
     */
    private static View getChildAtPosition(AdapterView adapterView, int adapterPosition) {
        // Converts the adapter position to a child index. Example: first visible position 3 and
        // position 5 give child 2.
        final int index = adapterPosition - adapterView.getFirstVisiblePosition();
        if (index >= 0 && index < adapterView.getChildCount()) {
            return adapterView.getChildAt(index);
        }
        return null;
    }

    static int getLineHeight() {
        return sCalendarLineHeight;
    }

    public static int getPixelFromDip(float dip) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 3 dip
        // at density 1.5 gives 4.5, which becomes 5.
        int pixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                ContextHolder.getContext().getResources().getDisplayMetrics()) + 0.5f);
        return pixel;
    }

    static void smoothScrollToPositionFromTop(final AbsListView view,
                                              final int position, final int duration) {

        // No scrolling happens if the row is already at the top, or if it sits below the top while
        // the list cannot scroll further down to lift it.
        View child = getChildAtPosition(view, position);

        if (null != child) {
            if (child.getTop() == 0) {
                return;
            } else if (child.getTop() > 0 && !view.canScrollVertically(1)) {
                return;
            }
        }
        // Replaces any scroll listener already on the view. On idle it removes itself, then posts
        // setSelection so the row ends at the exact position.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // new Handler() binds to the calling thread's looper, so this must run on a looper thread.
        // A duration of zero or less uses the overload with the platform's default duration.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (duration <= 0) {
                    view.smoothScrollToPositionFromTop(position, 0);
                } else {
                    view.smoothScrollToPositionFromTop(position, 0, duration);
                }
            }
        });
    }

}
