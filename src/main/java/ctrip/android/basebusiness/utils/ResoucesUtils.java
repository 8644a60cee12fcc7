/*
 * Converts density-independent sizes to whole pixels, using a given context's display metrics or,
 * without a context, the system's.
 */
package ctrip.android.basebusiness.utils;

import android.content.res.Resources;

/**
 * Sizes in screen pixels.
 */
public class ResoucesUtils {

    /**
     * dp to pixels, rounded.
     */
    public static int getPixelFromDip(android.content.Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Example: 10dp at density 2.75 gives 27.5, which rounds to 28.
     */
    public static int getPixelFromDip(float dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
