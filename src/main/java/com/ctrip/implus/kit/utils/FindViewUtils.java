/*
 * Looks up a view by id in a view tree, an activity or a dialog, casts it to the type the caller
 * assigns it to, and returns null for a null container.
 */
package com.ctrip.implus.kit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Finds a view by id in a view, screen or dialog, typed as the caller needs it.
 */
public class FindViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // A wrong target type fails with a ClassCastException at the caller's assignment, not
        // here.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return activity == null ? null : (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Dialog dialog, int id) {
        return dialog == null ? null : (T) dialog.findViewById(id);
    }
}
