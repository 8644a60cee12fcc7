/*
 * Installs itself once as the default uncaught handler, keeping whatever handler was there before.
 * On a crash it sets the crash flag and sends a Crash malfunction with the stack trace and thread
 * name, then passes the throwable on.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.HashMap;

/**
 * Reports an uncaught exception as a crash malfunction, then hands it to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed = false;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // installed stops a second init from chaining the handler to itself.
        if (!installed) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any error while reporting is swallowed, so the previous handler still runs.
        try {
            UBTInitiator.getInstance().setCrashFlag(true);
            UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Crash.ordinal(), throwable.getClass().getName(),
                    String.valueOf(throwable.getMessage()), SystemUtil.getStackTrace(throwable), thread.getName(), 1,
                    new HashMap<String, Object>());
        } catch (Throwable ignored) {
        }
        // With no previous handler, the method just returns.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
