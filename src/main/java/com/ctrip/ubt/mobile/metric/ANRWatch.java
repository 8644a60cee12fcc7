/*
 * Watches the main thread for stalls from a background thread. Each interval it notes a counter,
 * posts a runnable that bumps the counter on the main looper, sleeps, and checks whether the
 * counter moved. Stalled intervals in a row are counted, and the main thread's stack is captured
 * on the first one. When the main thread ticks again, the total stall time and that stack go to
 * the ANR listener, whose default reports a malfunction through UBTMobileAgent. An interrupt
 * during the sleep ends the thread through the interruption listener.
 */
package com.ctrip.ubt.mobile.metric;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public class ANRWatch extends Thread {

    private static final String tag = "UBTMobileAgent-ANRWatch";

    private static final int DEFAULT_ANR_TIMEOUT = 3000;

    public static interface ANRListener {

        void onAppNotResponding(int timeout, String stackTrace);

    }

    public static interface InterruptionListener {

        void onInterrupted(InterruptedException exception);

    }

    private static final ANRListener DEFAULT_ANR_LISTENER = new ANRListener() {

        @Override
        public void onAppNotResponding(int timeout, String StackTrace) {
            Map<String, Object> tags = new HashMap<String, Object>(4);
            tags.put("pageid", UBTMobileAgent.getInstance().getPageID());
            tags.put("anrtime", timeout);
            LogCatUtil.d(tag, "callStack:"+StackTrace+";tags:"+tags.toString());
            UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.ANR.ordinal(), "anr-category", "anr-message", StackTrace, "anr-target", 1,
                                                         tags);
        }

    };

    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {

        @Override
        public void onInterrupted(InterruptedException exception) {
            LogCatUtil.d(tag, "InterruptionListener onInterrupted.");
        }
    };

    /**
     * Renders at most the top 20 frames, one "\tat frame" line each; a null or empty array yields
     * an empty string.
     */
    private static String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder head = new StringBuilder();
        if (stackTrace != null && stackTrace.length > 0) {
            // Caps the dump, so a 35-frame stack yields 20 lines.
            int dumpSize = stackTrace.length < 20 ? stackTrace.length : 20;
            for (int i = 0; i < dumpSize; i++) {
                head.append("\tat ").append(stackTrace[i].toString()).append("\n");
            }

        }

        String stackTraceStr = head.toString();
        return stackTraceStr;
    }

    private static String getMainStackTrace() {
        final StackTraceElement[] mainStackTrace = Looper.getMainLooper().getThread().getStackTrace();
        return stackTraceToString(mainStackTrace);
    }

    private final int _timeoutInterval;
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    private boolean _ignoreDebugger = false;
    /**
     * Written only by the ticker on the main thread and read by the watch thread; volatile so the
     * watch thread sees each increment.
     */
    private volatile int _tick = 0;

    private ANRListener _anrListener = DEFAULT_ANR_LISTENER;
    private InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;

    public ANRWatch() {
        this(DEFAULT_ANR_TIMEOUT);
    }

    public ANRWatch(int timeoutInterval) {
        _timeoutInterval = timeoutInterval;
    }

    private final Runnable _ticker = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the counter back to 0 before it can overflow into negative values.
            _tick = (_tick + 1) % Integer.MAX_VALUE;
        }
    };

    @Override
    public void run() {
        int lastIgnored = -1;
        String stack = "";
        // number of consecutive intervals in which the main thread did not tick
        int anrCount = 0;
        while (!isInterrupted()) {
            // The snapshot is taken before posting, so any change after the sleep proves the main
            // thread ran this ticker, or an earlier queued one, in the meantime.
            int lastTick = _tick;
            _uiHandler.post(_ticker);

            try {
                Thread.sleep(_timeoutInterval);
            } catch (InterruptedException e) {
                _interruptionListener.onInterrupted(e);
                return;
            }

            if (lastTick == _tick) {
                // A debugger pause freezes the main thread and would look like a stall, so unless
                // told to ignore the debugger the stall is dropped and the count reset.
                if (!_ignoreDebugger && Debug.isDebuggerConnected()) {
                    // Logs only once per frozen counter value, not on every interval while the
                    // debugger keeps the thread paused.
                    if (_tick != lastIgnored) {
                        LogCatUtil.d(tag, "An ANR was detected but ignored because the debugger is connected\u3002");
                    }
                    lastIgnored = _tick;
                    anrCount = 0;
                    continue;
                }

                // The stack is taken only on the first stalled interval, so it shows where the
                // main thread was when the stall began.
                if (++anrCount == 1) {
                    stack = getMainStackTrace();
                }
                continue;
            }

            // Reports only after the main thread recovers. With a 3000 ms interval and two stalled
            // intervals, the listener gets 6000 when the next tick arrives.
            if (anrCount != 0) {
                LogCatUtil.d(tag, "anr time:"+_timeoutInterval * anrCount);
                _anrListener.onAppNotResponding(anrCount * _timeoutInterval, stack);
            }
            anrCount = 0;
        }
    }

    /**
     * Passing null restores the default reporting listener; returns this for chaining.
     */
    public ANRWatch setANRListener(ANRListener listener) {
        if (listener == null) {
            _anrListener = DEFAULT_ANR_LISTENER;
        } else {
            _anrListener = listener;
        }
        return this;
    }

    public ANRWatch setIgnoreDebugger(boolean ignoreDebugger) {
        _ignoreDebugger = ignoreDebugger;
        return this;
    }

    /**
     * Passing null restores the default listener, which only logs; returns this for chaining.
     */
    public ANRWatch setInterruptionListener(InterruptionListener listener) {
        if (listener == null) {
            _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        } else {
            _interruptionListener = listener;
        }
        return this;
    }
}
