/*
 * Forces the activity window to full brightness and later clears that override. Both go through
 * DeviceUtil.setScreenBrightness, so a reset undoes an earlier set on the same window.
 */
package ctrip.foundation.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 页面亮度：CRN页面调到最亮，离开时恢复跟随系统
 */
public class CTBrightnessUtil {

    public static void setScreenBrightnessForCRN(Activity activity) {
        DeviceUtil.setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public static void resetScreenBrightness(Activity activity) {
        // BRIGHTNESS_OVERRIDE_NONE is negative, so the window goes back to the system setting.
        DeviceUtil.setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }
}
