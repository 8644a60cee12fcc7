/*
 * Defers a Runnable until NetworkStateUtil reports a connection, polling on a background thread.
 */
package ctrip.android.httpv2.badnetwork;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Runs work once the network is available: at once when it is, else checking again every
 * retryDelay ms on a background thread, retryCount times (-1: without end); after the last check
 * the work runs anyway only when doWorkFinally is set.
 */
public class BadNetworkUtils {

    /**
     * Trace with retryCount 2 and retryDelay 1000: there is no network now, then checks run at
     * about 1s, 2s and 3s (retryIndex 1, 2, 3). At index 3 the count is exceeded, so with still no
     * network the work runs only if doWorkFinally is set. The work runs on the caller's thread
     * when the network is already up.
     */
    public static void doUntilNetworkAvailable(final Runnable work, final int retryCount, final long retryDelay,
                                               final boolean doWorkFinally, final String logTag) {
        if (NetworkStateUtil.checkNetworkState()) {
            work.run();
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            // Kept on this Runnable, which reschedules itself, so the count survives across
            // checks; with -1 it stays 0.
            private int retryIndex = 0;

            @Override
            public void run() {
                if (retryCount != -1) {
                    retryIndex++;
                }
                if (NetworkStateUtil.checkNetworkState()) {
                    work.run();
                } else if (retryCount != -1 && retryIndex > retryCount) {
                    if (doWorkFinally) {
                        work.run();
                    }
                } else {
                    LogUtil.d("BadNetworkUtils", logTag + " no network, retry " + retryIndex);
                    ThreadUtils.runOnBackgroundThread(this, retryDelay);
                }
            }
        }, retryDelay);
    }
}
