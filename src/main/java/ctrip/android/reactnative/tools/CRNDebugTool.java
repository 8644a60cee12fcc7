/*
 * Keeps CRN's developer switches in a private SharedPreferences file and shows errors as an alert
 * dialog on the activity that is current. showRedBoxDialog logs the message at once and then posts
 * the dialog to the UI thread, where it is dropped if no live activity is found. The one-argument
 * form flattens a Java exception's stack trace into the message of a new exception and passes no
 * JS stack frames.
 */
package ctrip.android.reactnative.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.devsupport.interfaces.StackFrame;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * CRN's developer tools: its settings store (remote-log server and switches) and the red box that
 * shows a JS or native error with its stack on the current page in non-production builds.
 */
public class CRNDebugTool {

    private static final String CRN_SP_NAME = "crn_debug_config";
    private static final String CRN_LOG_SWITCH = "crn_log_switch";

    public static SharedPreferences getCRNSP() {
        // The file is opened through the application context on each call, so it works before any
        // activity exists. Every caller of this name shares the same values.
        return FoundationContextHolder.getContext().getSharedPreferences(CRN_SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isCRNLogOpen() {
        // The log switch is off unless true has been stored under crn_log_switch.
        return getCRNSP().getBoolean(CRN_LOG_SWITCH, false);
    }

    public static void showRedBoxDialog(Exception exception) {
        // The whole stack trace string becomes the message of a new exception because the other
        // overload shows only getMessage(). Errors shown this way are never fatal.
        showRedBoxDialog(new Exception(android.util.Log.getStackTraceString(exception)), null, false);
    }

    /**
     * @param isFatal a fatal error's box can only be closed, not dismissed by touching outside
     */
    public static void showRedBoxDialog(final Exception exception, final StackFrame[] stackFrames, final boolean isFatal) {
        // A null exception starts the text empty, while a non-null exception whose message is null
        // starts it with the text "null" through String.valueOf.
        final StringBuilder message = new StringBuilder(String.valueOf(exception == null ? "" : exception.getMessage()));
        if (stackFrames != null) {
            for (StackFrame frame : stackFrames) {
                // Each frame adds one line of the form method (file:line:column), for example
                // "render (index.js:12:5)".
                message.append("\n").append(frame.getMethod()).append(" (").append(frame.getFileName())
                        .append(":").append(frame.getLine()).append(":").append(frame.getColumn()).append(")");
            }
        }
        LogUtil.e("CRN RedBox", message.toString());
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up when the runnable runs, not when the error happened,
                // so the dialog appears on whatever page is current at that time.
                Activity activity = FoundationContextHolder.getCurrentActivity();
                // A missing or finishing activity skips the dialog; the error has already been
                // logged above.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(isFatal ? "CRN Fatal Error" : "CRN Error")
                        .setMessage(message.toString())
                        .setCancelable(!isFatal)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
