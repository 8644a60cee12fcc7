/*
 * First hop of a chain that starts with a post to the decor view: run queues a WatchPostRunnable
 * through ThreadUtils.post, one message later. postAndDraw carries the waitForView flag from
 * scheduleTextCheck.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;

import ctrip.foundation.util.threadUtils.ThreadUtils;

class WatchDrawRunnable implements Runnable {
    final Watch watch;
    final boolean postAndDraw;
    final Activity activity;
    final Runnable checkRunnable;

    WatchDrawRunnable(Watch watch, boolean postAndDraw, Activity activity, Runnable checkRunnable) {
        this.watch = watch;
        this.postAndDraw = postAndDraw;
        this.activity = activity;
        this.checkRunnable = checkRunnable;
    }

    @Override
    public void run() {
        ThreadUtils.post(new WatchPostRunnable(this));
    }

}
