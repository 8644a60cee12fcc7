// Stand-in for the Baidu map SDK's marker animations (com.baidu.mapapi.animation). Nothing is drawn
// over time: starting an animation puts the marker in its end state at once, on the main thread,
// and tells the listener that it started and ended.
package com.baidu.mapapi.animation;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.Marker;

public abstract class Animation {
    public enum RepeatMode {
        RESTART,
        REVERSE
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /**
     * Duration, repeat count and repeat mode are stored but never read. Nothing repeats, so
     * onAnimationRepeat is never called.
     */
    long duration;
    int repeatCount;
    RepeatMode repeatMode = RepeatMode.RESTART;
    AnimationListener listener;
    private boolean cancelled;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** Puts the marker in the animation's end state. */
    abstract void applyEnd(Marker marker);

    /** Called by the stand-in Marker's startAnimation. */
    public void run(final Marker marker) {
        cancelled = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onAnimationStart();
                }
                applyEnd(marker);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
        if (listener != null) {
            listener.onAnimationCancel();
        }
    }
}
