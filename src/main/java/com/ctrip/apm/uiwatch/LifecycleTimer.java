/*
 * Bridges the Android activity lifecycle to CTUIWatch. Create, resume, pause and destroy forward
 * to onHostCreated, onHostResume, onHostStop and onHostDestory unless the activity asks to skip.
 * Each resume also queues a NativeLoadReporter, which reads the startTime kept here.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

class LifecycleTimer implements Application.ActivityLifecycleCallbacks {
    final CTUIWatch watch;
    /**
     * One map is shared by all activities. startTime is set on create and cleared on pause, stop
     * and destroy, so only a resume that follows a create without a pause can be measured.
     */
    Map<String, Object> timings;

    LifecycleTimer(CTUIWatch watch) {
        this.watch = watch;
        this.timings = new HashMap<>();
    }

    private boolean needSkip(Activity activity) {
        return activity instanceof CTUIWatchSkipInterface && ((CTUIWatchSkipInterface) activity).needToSkipUIWatch();
    }

    private void clearStartTime() {
        try {
            if (timings != null && timings.containsKey("startTime")) {
                timings.remove("startTime");
            }
        } catch (Exception e) {}
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        timings.put("startTime", System.currentTimeMillis());
        if (!needSkip(activity)) {
            // The arguments mean no cancelling of a running watch, and full parameter calculation
            // on reset.
            watch.onHostCreated(activity, activity, activity.getClass().getName(), false, true);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        clearStartTime();
        if (!needSkip(activity)) {
            watch.onHostDestory(activity, activity, activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!needSkip(activity)) {
            watch.onHostResume(activity, activity, activity.getClass().getName());
        }
        ThreadUtils.runOnBackgroundThread(new NativeLoadReporter(this, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        clearStartTime();
        if (!needSkip(activity)) {
            watch.onHostStop(activity, activity, activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        clearStartTime();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

}
