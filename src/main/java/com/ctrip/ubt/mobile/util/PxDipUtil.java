package com.ctrip.ubt.mobile.util;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/**
 * Screen density conversions.
 */
public class PxDipUtil {

    public static float getDesity(Context context) {
        return context == null ? 1f : context.getResources().getDisplayMetrics().density;
    }

    public static int formatPxToDip(int px) {
        return Math.round(px / getDesity(DispatcherContext.getInstance().getContext()));
    }
}
