/*
 * Keeps one application-wide Context in a static field.
 */
package android.common.lib.imageloader.utils;

import android.content.Context;

/**
 * Holds the application context that ImageLoaderManager.init hands over, for ScreenUtil.
 */
public class CommonUtil {

    private static Context context;

    public static void setContext(Context ctx) {
        // Stores the application context, never the one passed in, so an activity passed here is
        // not held; null clears the field.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
