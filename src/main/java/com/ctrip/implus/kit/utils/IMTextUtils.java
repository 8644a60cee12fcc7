/*
 * Resolves string resources either from the Context directly or through SharkI18NManager; the
 * single-argument form passes a null Context.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;

import com.ctrip.implus.kit.manager.SharkI18NManager;

public class IMTextUtils {

    public static String getText(Context context, int res) {
        return context.getResources().getString(res);
    }

    public static String getSharkText(int res) {
        return getSharkText(null, res);
    }

    public static String getSharkText(Context context, int res) {
        return SharkI18NManager.getInstance().getStringById(context, res);
    }
}
