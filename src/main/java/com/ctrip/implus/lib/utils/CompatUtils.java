/*
 * Tells whether the device runs Android 5.0 (API 21) or newer.
 */
package com.ctrip.implus.lib.utils;

import android.os.Build;

/**
 * Android version checks.
 */
public class CompatUtils {

    public static boolean isLollipopCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
