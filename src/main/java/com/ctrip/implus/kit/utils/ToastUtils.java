/*
 * Shows toasts on the application context, and skips a null context or empty text. All three entry
 * points go through show, passing a duration and an optional image resource.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short and long toasts, and a centred toast with an icon above its text.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, 0);
    }

    public static void showCustomImgToast(Context context, String text, int imgRes) {
        show(context, text, Toast.LENGTH_SHORT, imgRes);
    }

    private static void show(Context context, String text, int duration, int imgRes) {
        if (context == null || TextUtils.isEmpty(text)) return;
        // The application context keeps the toast from holding on to a screen that is closing.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (imgRes != 0) {
            // A non-zero image resource centres the toast on the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
