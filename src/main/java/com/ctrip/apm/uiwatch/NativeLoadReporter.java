/*
 * Runs off the main thread after a resume. It logs o_native_load_success with the seconds since
 * LifecycleTimer's recorded create, tagged with the activity class. Nothing is logged when
 * startTime was cleared or the duration is not positive. For example, a create at 10000 ms and a
 * run at 11250 ms log 1.25.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

class NativeLoadReporter implements Runnable {

    final LifecycleTimer timer;
    final Activity activity;

    NativeLoadReporter(LifecycleTimer timer, Activity activity) {
        this.timer = timer;
        this.activity = activity;

    }

    @Override
    public void run() {
        try {
            if (timer.timings != null && timer.timings.containsKey("startTime")) {
                // The stored value is a boxed Long from System.currentTimeMillis, unboxed by this
                // cast.
                long start = (long) timer.timings.get("startTime");
                long end = System.currentTimeMillis();
                double duration = (end - start) / 1000.0;
                if (duration > 0) {
                    Map<String, String> t = new HashMap<>();
                    t.put("className", activity == null ?  "" : activity.getClass().getName());
                    UBTLogUtil.logMetric("o_native_load_success", duration, t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
