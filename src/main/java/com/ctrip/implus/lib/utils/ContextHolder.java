/*
 * Keeps one process-wide application Context, either set explicitly or taken lazily from the
 * current activity, and throws instead of returning null.
 */
package com.ctrip.implus.lib.utils;

import android.app.Activity;
import android.content.Context;

import ctrip.foundation.FoundationContextHolder;

public final class ContextHolder {
    private static Context context;

    public static Context getContext() {
        if (null == context) {
            Activity top_activity = FoundationContextHolder.getCurrentActivity();
            if (null != top_activity) {
                // Only the application context is cached, so the static field does not keep the
                // activity alive.
                context = top_activity.getApplicationContext();
            }
        }
        if (null != context) {
            return context;
        } else {
            throw new IllegalArgumentException("context is null");
        }
    }

    public static void setContext(Context ctx) {
        if (null == ctx) {
            throw new IllegalArgumentException("context must be not null");
        } else {
            context = ctx.getApplicationContext();
        }
    }

}
