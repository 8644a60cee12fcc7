/*
 * Gates and routes the hybrid module's log output through three static flags shared by all
 * callers. Each log call first returns early in a product environment unless forceLog is set. It
 * then picks the caller's tag or this class's, forwards tag and text over Bus when online logging
 * is on, and writes to Logcat while logEnable holds.
 */
package ctrip.android.view.hybrid3.util;

import android.util.Log;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.foundation.FoundationContextHolder;

public class Hybridv3LogUtils {
    private static final String tag = "CtripHybrid3-Hybridv3LogUtils";
    /**
     * Starts true; setDisableLog is its only setter and can only clear it.
     */
    private static boolean logEnable = true;
    private static boolean onlineLogEnable = false;
    private static boolean forceLog = false;

    public static boolean getLogStatus() {
        return logEnable;
    }

    public static void setDisableLog() {
        logEnable = false;
    }

    public static boolean isOnlineLogEnable() {
        return onlineLogEnable;
    }

    public static void setOnlineLogEnable(boolean onlineLogEnable) {
        Hybridv3LogUtils.onlineLogEnable = onlineLogEnable;
    }

    /**
     * True in any environment that Env.isProEnv does not report as pro; otherwise the stored flag.
     * The log methods read the field directly, not through this method.
     */
    public static boolean isForceLog() {
        if (!Env.isProEnv()) {
            return true;
        }
        return forceLog;
    }

    public static void setForceLog(boolean forceLog) {
        Hybridv3LogUtils.forceLog = forceLog;
    }

    public static void log(String vtag, String text) {
        if (Env.isProductEnv()) {
            if (!forceLog) {
                return;
            }
        }
        String showTag = tag;
        if (vtag != null && vtag.length() >= 1) {
            showTag = vtag;
        }
        if (onlineLogEnable) {
            Bus.callData(FoundationContextHolder.getContext(), "reactnative/print_hybrid3_log_message", showTag, text);
        }
        if (logEnable) {
            Log.d(showTag, text);
        }
    }

    /**
     * Same gating as log(String, String), but it writes at error level with the stack trace; the
     * Bus message carries only the text, not the exception.
     */
    public static void log(String vtag, String text, Exception e) {
        if (Env.isProductEnv()) {
            if (!forceLog) {
                return;
            }
        }
        String showTag = tag;
        if (vtag != null && vtag.length() >= 1) {
            showTag = vtag;
        }
        if (onlineLogEnable) {
            Bus.callData(FoundationContextHolder.getContext(), "reactnative/print_hybrid3_log_message", showTag, text);
        }
        if (logEnable) {
            Log.e(showTag, text, e);
        }
    }
}
