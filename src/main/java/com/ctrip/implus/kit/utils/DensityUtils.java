/*
 * Converts dp to pixels and reports the screen size from display metrics. The metrics come from
 * the given context, then the held application context, then the system resources, in that order.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ctrip.implus.lib.utils.ContextHolder;

/**
 * dp to pixel conversion and the screen's size.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        Context c = context != null ? context : ContextHolder.getContext();
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int getScreenWidth() {
        return metrics(null).widthPixels;
    }

    /** The real height of the display, system bars included. */
    public static int getDisplayHeightPixelsNew(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the usual metrics are used, which may leave out the system
        // bars.
        if (wm == null) return metrics(context).heightPixels;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }
}
