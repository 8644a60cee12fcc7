/*
 * Runs a self-rescheduling loop. startLocating resets the state and sends the first request at
 * once, and each success or failure posts the next request on the main looper after interval.
 * stop() ends the loop by clearing running, dropping posted runs and cancelling the request in
 * flight. Requests never overlap, because the next one is scheduled only after the previous one
 * answers, so the real period is interval plus the time a fix takes. Each fix is compared with the
 * last reported fix, not with the last one received.
 */
package ctrip.android.map;

import android.os.Handler;
import android.os.Looper;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * Locates again and again through CTLocationManager, one request every interval milliseconds, and
 * hands each fix that moved at least the given distance (metres) from the last one reported, until
 * stop(). One run at a time: starting again replaces the previous listener.
 */
public class ContinuousLocationManager {

    public interface OnContinuousLocationListener {
        void onLocationSuccess(CTCoordinate2D coordinate2D);

        void onLocationFailed();
    }

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ContinuousLocationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnContinuousLocationListener listener;
    private CTCoordinate2D lastReported;
    /**
     * Handle returned by CTLocationManager.startLocating, kept only to cancel it; it is null when
     * no request is out.
     */
    private Object pendingRequest;
    private long interval;
    private int timeout;
    private double minDistance;
    /**
     * Checked at every step, so callbacks that arrive after stop() do nothing and schedule
     * nothing.
     */
    private boolean running;

    public static ContinuousLocationManager getInstance() {
        if (instance == null) {
            synchronized (ContinuousLocationManager.class) {
                if (instance == null) {
                    instance = new ContinuousLocationManager();
                }
            }
        }
        return instance;
    }

    public void startLocating(long interval, int timeout, double minDistance, OnContinuousLocationListener listener) {
        startLocating(interval, timeout, minDistance, false, listener);
    }

    /** isAnim: how the caller shows the fixes; the fixes are the same. */
    public void startLocating(long interval, int timeout, double minDistance, boolean isAnim,
                              OnContinuousLocationListener listener) {
        // Clears the previous run first, so its listener and last fix never carry over into the
        // new one.
        stop();
        this.interval = interval;
        this.timeout = timeout;
        this.minDistance = minDistance;
        this.listener = listener;
        this.running = true;
        // The first request starts on the calling thread; later ones run on the main looper.
        locate.run();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(locate);
        if (pendingRequest != null) {
            CTLocationManager.getInstance(FoundationContextHolder.getContext()).cancelLocating(pendingRequest);
            pendingRequest = null;
        }
        lastReported = null;
        listener = null;
    }

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            pendingRequest = CTLocationManager.getInstance(FoundationContextHolder.getContext()).startLocating(timeout, new CTLocationListener() {
                @Override
                public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                    pendingRequest = null;
                    if (!running) {
                        return;
                    }
                    // The first fix always passes. With minDistance 50, a fix 30 m from the last
                    // reported one is dropped and lastReported stays put, so slow drift is
                    // reported once it totals 50 m.
                    if (lastReported == null || CTLocationUtil.getDistance(lastReported, coordinate) >= minDistance) {
                        lastReported = coordinate;
                        if (listener != null) {
                            listener.onLocationSuccess(coordinate);
                        }
                    }
                    // Rescheduled whether or not the fix was reported.
                    handler.postDelayed(locate, interval);
                }

                @Override
                public void onLocationFail(CTLocation.CTLocationFailType failType) {
                    pendingRequest = null;
                    if (!running) {
                        return;
                    }
                    if (listener != null) {
                        listener.onLocationFailed();
                    }
                    handler.postDelayed(locate, interval);
                }
            });
        }
    };
}
