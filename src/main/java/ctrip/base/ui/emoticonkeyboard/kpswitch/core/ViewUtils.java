package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Reads the window flags that decide whether a window resizes with the keyboard.
 */
class ViewUtils {

    static boolean isFullScreen(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    static boolean isTranslucentStatus(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    static boolean isFitsSystemWindows(Window window) {
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        return root != null && root.getFitsSystemWindows();
    }
}
