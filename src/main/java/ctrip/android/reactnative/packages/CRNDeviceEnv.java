/*
 * Publishes device facts to React Native as constants only, so JS reads the values once when it
 * loads the module. screenWidth and screenHeight are raw pixels from the app's display metrics.
 * realWidth, realHeight, statusHeight and softMenuHeight are converted to density-independent
 * units. A metrics copy is filled with the full screen size and later overwritten inside
 * getSoftMenuBarHeight, so the order of the steps in getConstants matters.
 */
package ctrip.android.reactnative.packages;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.android.reactnative.CRNConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.RomUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CRNDeviceEnv extends ReactContextBaseJavaModule {

    public CRNDeviceEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Device";
    }

    /**
     * Converts pixels to dp by dividing by density; for example, 2400 px at density 3.0 gives 800.
     */
    private float getRealHeight(DisplayMetrics dm) {
        return dm.heightPixels / dm.density;
    }

    private float getRealWidth(DisplayMetrics dm) {
        return dm.widthPixels / dm.density;
    }

    /**
     * realH is read before display.getMetrics overwrites dm with the app-visible metrics. The
     * result is the real height minus the app resource height in dp, clamped at zero. Example:
     * real 2400 px and app 2256 px at density 3.0 give 800 - 752 = 48.
     */
    private float getSoftMenuBarHeight(DisplayMetrics dm) {
        float realH = getRealHeight(dm);
        DisplayMetrics displayMetrics = getReactApplicationContext().getResources().getDisplayMetrics();
        Display display = ((WindowManager) FoundationContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        return Math.max(0, realH - displayMetrics.heightPixels / dm.density);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        int androidVersion = Build.VERSION.SDK_INT;
        constants.put("deviceType", Build.BRAND + "_" + DeviceUtil.getDeviceModel());
        constants.put("deviceBrand", DeviceUtil.getDeviceBrand());
        constants.put("romType", RomUtil.getRomTypeString());
        constants.put("deviceManufacturer", Build.MANUFACTURER);
        constants.put("deviceName", Build.MODEL);
        constants.put("osVersion", "Android_" + androidVersion);
        DisplayMetrics displayMetrics = getReactApplicationContext().getResources().getDisplayMetrics();
        constants.put("screenWidth", displayMetrics.widthPixels);
        constants.put("screenHeight", displayMetrics.heightPixels);

        // Starts as a copy of the app's metrics. If the real-metrics call is skipped below API 17
        // or fails, realHeight and realWidth therefore fall back to the app-visible size.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(FoundationContextHolder.getContext().getResources().getDisplayMetrics());
        if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = ((WindowManager) FoundationContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE));
            Display display = windowManager.getDefaultDisplay();
            // fill dm with the full screen size, including system decorations
            try {
                Class c = Display.class;
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        constants.put("realHeight", getRealHeight(dm));
        constants.put("realWidth", getRealWidth(dm));
        constants.put("isJailBreak", DeviceUtil.isRoot());
        constants.put("imei", DeviceUtil.getTelePhoneIMEI());
        constants.put("imsi", DeviceUtil.getTelePhoneIMSI());

        constants.put("deviceInfo", CRNConfig.getContextConfig().getDeviceInfo());


        constants.put("isPad", DeviceUtil.isTablet());
        constants.put("androidID", DeviceUtil.getAndroidID());
        constants.put("serialNum", DeviceUtil.getSerial());
        constants.put("deviceID", DeviceUtil.getDeviceID());
        constants.put("deviceTypeLevel", DeviceUtil.getDeviceTypeLevel().name());

        int statusBarHeight = DeviceUtil.getStatusBarHeight(getReactApplicationContext());
        float density = displayMetrics.density;
        // Converts the status bar height from pixels to dp, truncating: 72 px at density 3.0
        // becomes 24. A zero height or density leaves the value unchanged.
        if (statusBarHeight > 0 && density > 0) {
            statusBarHeight = (int) ((statusBarHeight + 0.0f) / density);
        }
        constants.put("statusHeight", statusBarHeight);
        // Must come after the realHeight and realWidth entries, because getSoftMenuBarHeight
        // overwrites dm.
        constants.put("softMenuHeight", getSoftMenuBarHeight(dm));


        // safeAreaTop and safeArea.top reuse the dp status bar height; every other edge is 0.
        constants.put("safeAreaTop", statusBarHeight);
        constants.put("safeAreaBottom", 0);
        Map<String, Integer> area = new HashMap<>();

        area.put("left", 0);
        area.put("top", statusBarHeight);
        area.put("right", 0);
        area.put("bottom", 0);
        constants.put("safeArea", area);
        return constants;
    }
}
