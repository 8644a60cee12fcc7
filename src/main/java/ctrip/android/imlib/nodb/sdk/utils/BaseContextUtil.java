/*
 * Holds a process-wide Context; getApplicationContext returns null until setAppContext has been
 * called.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.content.Context;

public class BaseContextUtil {
    private static Context appContext;

    public static Context getApplicationContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
