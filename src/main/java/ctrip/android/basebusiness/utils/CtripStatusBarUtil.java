/*
 * Every method takes an Activity, Dialog or Window and does nothing for null input. The colouring
 * and transparency methods also do nothing below API 21. Each title bar theme pairs a status bar
 * colour with the icon mode that suits it: white and gray use dark icons, blue uses light icons.
 * Full-screen listeners are kept in a static list that lives as long as the process.
 */
package ctrip.android.basebusiness.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ctrip.android.basebusiness.OnFullScreenSetListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Status bar colours for the app's title bar themes, transparent (edge to edge) windows, and the
 * status bar height.
 */
public class CtripStatusBarUtil {

    private static final int WHITE_TITLE_BAR = Color.WHITE;
    private static final int BLUE_TITLE_BAR = 0xFF099FDE;
    private static final int GRAY_TITLE_BAR = 0xFFF5F5F5;

    /**
     * A copy-on-write list, so listeners can be added or removed while another thread iterates it;
     * add skips null and duplicates.
     */
    private static final List<OnFullScreenSetListener> fullScreenSetListeners = new CopyOnWriteArrayList<>();

    /**
     * Colouring and see-through status bars need API 21.
     */
    public static boolean isTransparentStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Looks up the platform's status_bar_height dimension by name; the height is 0 when that
        // dimension is missing or the context is null.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void addOnFullScreenSetListener(OnFullScreenSetListener listener) {
        if (listener != null && !fullScreenSetListeners.contains(listener)) {
            fullScreenSetListeners.add(listener);
        }
    }

    public static void removeOnFullScreenSetListener(OnFullScreenSetListener listener) {
        fullScreenSetListeners.remove(listener);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || !isTransparentStatusBarSupported()) {
            return;
        }
        Window window = activity.getWindow();
        // The colour only shows once the translucent flag is cleared and the system bar background
        // flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Light mode draws dark status bar icons, for light backgrounds (API 23 and later).
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Changes only the light-status-bar bit and keeps the other system UI flags already set.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightStatuBar(Activity activity) {
        setStatusBarLightMode(activity, true);
    }

    /**
     * The default look is the white title bar one: a white bar with dark icons.
     */
    public static void setDefaultStatusBarColor(Activity activity) {
        setStatusBarForWhiteTitleBar(activity);
    }

    public static void setStatusBarForWhiteTitleBar(Activity activity) {
        setStatusBarColor(activity, WHITE_TITLE_BAR);
        setStatusBarLightMode(activity, true);
    }

    public static void setStatusBarForBlueTitleBar(Activity activity) {
        setStatusBarColor(activity, BLUE_TITLE_BAR);
        setStatusBarLightMode(activity, false);
    }

    public static void setStatusBarForH5GrayThemeTitleBar(Activity activity) {
        setStatusBarColor(activity, GRAY_TITLE_BAR);
        setStatusBarLightMode(activity, true);
    }

    /**
     * Lets the page draw under a transparent status bar.
     */
    public static void setTransparentForWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        setTransparentForWindow(activity.getWindow());
    }

    public static void setTranslucentStatusForDialog(Dialog dialog) {
        if (dialog != null) {
            setTransparentForWindow(dialog.getWindow());
        }
    }

    private static void setTransparentForWindow(Window window) {
        if (window == null || !isTransparentStatusBarSupported()) {
            return;
        }
        // The same window setup as setStatusBarColor, with a transparent colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lays the page out behind the status bar, and LAYOUT_STABLE keeps the
        // insets the page sees fixed when system bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
