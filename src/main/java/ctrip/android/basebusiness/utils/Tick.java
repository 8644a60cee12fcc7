/*
 * Measures nested spans: each start pushes its tag together with a reading of the elapsed-realtime
 * clock. Each end pops the newest mark, so calls pair up innermost first.
 */
package ctrip.android.basebusiness.utils;

import android.os.SystemClock;

import ctrip.foundation.util.LogUtil;

import java.util.ArrayDeque;

/**
 * Nested timing marks: start(tag) pushes a mark, end() pops the newest one and logs how long it
 * took. Each thread keeps its own stack.
 */
public class Tick {

    /**
     * Each thread gets its own deque on first use, so a start on one thread can never be ended
     * from another.
     */
    private static final ThreadLocal<ArrayDeque<Object[]>> MARKS = new ThreadLocal<ArrayDeque<Object[]>>() {
        @Override
        protected ArrayDeque<Object[]> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static void start(String tag) {
        MARKS.get().push(new Object[]{tag, SystemClock.elapsedRealtime()});
    }

    /**
     * Returns the milliseconds since the matching start, or -1 when no start is open.
     */
    public static long end() {
        Object[] mark = MARKS.get().poll();
        if (mark == null) {
            return -1;
        }
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes; a
        // start at 1000 and an end at 1250 log and return 250.
        long cost = SystemClock.elapsedRealtime() - (Long) mark[1];
        LogUtil.d("Tick " + mark[0] + " cost " + cost + "ms");
        return cost;
    }
}
