/*
 * Static helpers for the keyboard UI: dp and design-width pixel conversion, screen size, status
 * bar height, and a click debounce. init must be given the Application before getScreenWidth,
 * getScreenHeight or getAdapterPx run, because those reach the window service through the stored
 * application.
 */
package ctrip.base.ui.emoticonkeyboard;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class EmoticonKeyboardUtils {
    private static Application application;
    private static int mScreenWidth;
    private static long lastClickTime;

    @SuppressWarnings("unused")
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 2.625 gives 26.25 +
        // 0.5 = 26.75, truncated to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unused")
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the shorter screen side so the result does not depend on orientation, and caches it
     * after the first call; e.g. on a 1080-wide screen, 75 design px gives 1080 * 0.1 = 108.
     */
    public static int getAdapterPx(int originPx) {
        if (mScreenWidth == 0) {
            mScreenWidth = Math.min(getScreenWidth(), getScreenHeight());
        }

        // 以 750 宽度的设计稿为基准按比例换算
        float ratio = originPx / (float) 750;
        return (int) (mScreenWidth * ratio);
    }

    public static Application getApp() {
        return application;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize reports the full display including system decoration areas; versions before
        // it fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Returns true for a call within 500 ms of the last accepted click; only accepted clicks
     * update lastClickTime, e.g. accepted at t=0, rejected at t=300, accepted at t=600.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
