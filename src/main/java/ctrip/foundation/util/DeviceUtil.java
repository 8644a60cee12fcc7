/*
 * Gathers screen, identity, hardware, memory, storage and user-agent facts. Most come from
 * framework services, Build fields and settings, reached through the context from
 * FoundationContextHolder. Each getter queries fresh; the only kept state is the persisted UUID
 * and the stored WebView user agent. Many getters catch exceptions and return an empty string, 0,
 * UNKNOWN or null, so callers must treat those as not available.
 */
package ctrip.foundation.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

    /**
     * Coarse performance tier chosen by getDeviceTypeLevel.
     */
    public enum DeviceTypeLevel {
        LOW_END, MIDDLE_END, HIGH_END
    }

    /**
     * Camera counts by facing; extraCount holds cameras that are neither front nor back.
     */
    public static class CameraDeviceInfo {
        public int totalCount;
        public int frontCount;
        public int backCount;
        public int extraCount;
    }

    /**
     * Set through setUserAgentWebview and read by getUserAgent; null until set.
     */
    private static String webViewUserAgent;

    /**
     * Every no-argument getter reaches the system through this shared context.
     */
    private static Context context() {
        return FoundationContextHolder.getContext();
    }

    // ---------- 屏幕 ----------

    public static int getPixelFromDip(float dip) {
        return getPixelFromDip(context().getResources().getDisplayMetrics(), dip);
    }

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * metrics.density + 0.5f);
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth() {
        return getScreenWidth();
    }

    /**
     * [宽, 高]
     */
    public static int[] getScreenSize(DisplayMetrics metrics) {
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 包含系统栏的屏幕尺寸[宽, 高]
     */
    public static int[] getWindowRealSize() {
        WindowManager manager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    public static int getDPI() {
        return context().getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDesity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 25 dp at the app density when the framework resource is not found (id 0).
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : getPixelFromDip(25);
    }

    public static boolean isTablet() {
        // Compares only the screen-size bits, so large and xlarge layouts both count as tablets.
        return (context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 页面亮度0-1；页面未设置或activity为null时取系统亮度
     */
    public static float getScreenBrightness(Activity activity) {
        if (activity != null) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            // A negative value means the window has no override, so the system setting is read
            // instead.
            if (brightness >= 0) {
                return brightness;
            }
        }
        // The system value runs from 0 to 255. When it is unset the default is 255, which gives
        // 1.0.
        return Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        // The attributes are fetched, changed and set back because the window applies changes only
        // through setAttributes; activity must not be null.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    public static int getScreenBrightnessMode() {
        // 0 is returned when the setting is absent.
        return Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    public static boolean getAnimationSetting(Context context) {
        // True unless the animator duration scale is turned off (0).
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    // ---------- 设备标识 ----------

    public static String getAndroidID() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes empty so callers can rely on emptyOrNull checks.
        return id == null ? "" : id;
    }

    /**
     * 本机生成并保存的UUID
     */
    public static String getMobileUUID() {
        // Generated once and kept in a private preferences file, so it lasts across restarts but
        // not across a data clear or reinstall.
        SharedPreferences sp = context().getSharedPreferences("DeviceUtil", Context.MODE_PRIVATE);
        String uuid = sp.getString("mobileUUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("mobileUUID", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceID() {
        String id = getAndroidID();
        // Prefers ANDROID_ID and uses the stored UUID only when that is empty.
        return StringUtil.emptyOrNull(id) ? getMobileUUID() : id;
    }

    private static TelephonyManager telephonyManager() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getTelePhoneIMEI() {
        // Any exception, such as a SecurityException, maps to an empty string.
        try {
            String imei = telephonyManager().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTelePhoneIMSI() {
        try {
            String imsi = telephonyManager().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * imei1、imei2、meid，取不到的不放入
     */
    public static Map<String, String> getSimInfo() {
        Map<String, String> map = new HashMap<>();
        try {
            TelephonyManager manager = telephonyManager();
            // Arguments 0 and 1 are SIM slot indexes. A failure at any step skips the remaining
            // keys, so the map may hold only the earlier ones.
            putIfNotEmpty(map, "imei1", manager.getImei(0));
            putIfNotEmpty(map, "imei2", manager.getImei(1));
            putIfNotEmpty(map, "meid", manager.getMeid());
        } catch (Exception e) {
            // 没有权限
        }
        return map;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!StringUtil.emptyOrNull(value)) {
            map.put(key, value);
        }
    }

    public static String getSerial() {
        try {
            // Exceptions give Build.UNKNOWN rather than an empty string, unlike the other
            // identifier getters.
            return Build.getSerial();
        } catch (Exception e) {
            return Build.UNKNOWN;
        }
    }

    public static String getMacAddress() {
        try {
            // The Wi-Fi service is taken from the application context rather than the holder
            // context directly.
            WifiManager manager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            // Empty when there is no connection info or no address.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        return getMacAddress();
    }

    // ---------- 系统与硬件 ----------

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static String getUser() {
        return Build.USER;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getCPUInfo() {
        // Hardware name followed by all supported ABIs, e.g. the hardware name plus
        // ",arm64-v8a,armeabi-v7a".
        return Build.HARDWARE + "," + StringUtil.join(Build.SUPPORTED_ABIS, ",");
    }

    /**
     * CPU核数
     */
    public static int getProcessCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static boolean isARMCPU() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Case-insensitive prefix test that matches both arm64-v8a and armeabi-v7a.
            if (abi.toLowerCase(Locale.ENGLISH).startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isARMCPU(Context context) {
        // The context argument is unused.
        return isARMCPU();
    }

    public static boolean is64Bit() {
        // True when any 64-bit ABI is listed.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isNubia() {
        return "nubia".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEmulator() {
        // Heuristic: one match among common emulator fingerprints, model names or virtual hardware
        // names is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isRoot() {
        // True if any one of these files exists; it only checks that the file is present.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; any
            // failure, including a missing class or method, gives an empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String checkAndGetEmuiVesion() {
        return getSystemProperty("ro.build.version.emui");
    }

    public static String checkAndGetMIUIVersion() {
        return getSystemProperty("ro.miui.ui.version.name");
    }

    public static boolean hasNFC() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public static boolean hasGyroscope() {
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // False if the sensor service or the gyroscope sensor is missing.
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    /**
     * 传感器名称，逗号分隔
     */
    public static String getSensorList() {
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return "";
        }
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        String[] names = new String[sensors.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sensors.get(i).getName();
        }
        return StringUtil.join(names, ",");
    }

    public static CameraDeviceInfo getCameraDeviceInfo() {
        CameraDeviceInfo info = new CameraDeviceInfo();
        try {
            info.totalCount = Camera.getNumberOfCameras();
            // One CameraInfo is reused, and getCameraInfo overwrites it on each pass.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < info.totalCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    info.frontCount++;
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    info.backCount++;
                } else {
                    info.extraCount++;
                }
            }
        } catch (Exception e) {
            // Any failure throws away the partial counts and returns null, so callers must check
            // for null.
            return null;
        }
        return info;
    }

    /**
     * 电池容量（mAh），取不到时为0
     */
    public static double getBatteryCapacity() {
        try {
            // PowerProfile is an internal framework class reached by reflection. A missing class,
            // a different constructor or a non-Double result all end in 0.
            Class<?> clazz = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = clazz.getConstructor(Context.class).newInstance(context());
            return (Double) clazz.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当前电量百分比
     */
    public static int getCurrentBatteryValue() {
        // A null receiver only reads the last sticky battery broadcast, without registering
        // anything.
        Intent intent = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return 0;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to a percentage; e.g. level 45 on scale 50 gives 90. A scale of 0
        // or less returns 0 instead of dividing by zero.
        return scale <= 0 ? 0 : level * 100 / scale;
    }

    // ---------- 内存与存储 ----------

    private static ActivityManager.MemoryInfo memoryInfo() {
        // Queried again on every call, so totals and free amounts are current each time.
        ActivityManager manager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemorySize() {
        return memoryInfo().totalMem;
    }

    public static long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    /**
     * 可用内存，如"512MB"
     */
    public static String getAvailMemory(Context context) {
        // Converts bytes to MB by integer division, so fractions are dropped; the context argument
        // is unused.
        return getAvailableMemory() / 1024 / 1024 + "MB";
    }

    /**
     * 本进程已用的Java堆，单位MB
     */
    public static double getRunningMemory(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // Same bytes as getUsedJavaHeapMem, divided in double arithmetic to keep fractions; the
        // context argument is unused.
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024.0 / 1024.0;
    }

    public static long getUsedJavaHeapMem() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static long getUsedNativeHeapMem() {
        // Native bytes allocated by this process, counted apart from the Java heap.
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long getDiskTotalSize() {
        // Measures the internal data partition.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    public static long getDiskAvailableSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public static long getSDTotalSize() {
        // Measures the primary external storage directory rather than the data partition.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes();
    }

    public static long getSDAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * 按内存大小和CPU核数分档
     */
    public static DeviceTypeLevel getDeviceTypeLevel() {
        // Integer division truncates, so a device reporting 3.8 GiB counts as 3 and falls below
        // the 4 GiB line.
        long totalGb = getTotalMemorySize() / 1024 / 1024 / 1024;
        int cores = getProcessCount();
        // Either condition alone makes a device low end; e.g. 6 GiB with 2 cores is LOW_END.
        if (totalGb < 2 || cores < 4) {
            return DeviceTypeLevel.LOW_END;
        }
        // For example, 6 GiB with 6 cores is MIDDLE_END, while 6 GiB with 8 cores passes both
        // checks and is HIGH_END.
        if (totalGb < 4 || cores < 8) {
            return DeviceTypeLevel.MIDDLE_END;
        }
        return DeviceTypeLevel.HIGH_END;
    }

    // ---------- 应用 ----------

    public static String getCurrentProcessName(Context context) {
        return AppInfoUtil.getCurrentProcessName(context);
    }

    public static boolean isAppOnForeground() {
        return FoundationContextHolder.isAppOnForeground();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty package name gives false without any lookup.
        if (context == null || StringUtil.emptyOrNull(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, as
        // startActivity requires.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isBluetoothPersistedStateOn() {
        // Reads the saved global setting, not the live adapter state.
        return Settings.Global.getInt(context().getContentResolver(), Settings.Global.BLUETOOTH_ON, 0) > 0;
    }

    public static String getAppVersion() {
        return AppInfoConfig.getAppVersionName();
    }

    // ---------- UserAgent ----------

    /**
     * 应用加在UA后的标识，如"CtripWireless_5.2.1_Ctrip"
     */
    public static String getUASuffix() {
        // The tag is empty when no base info provider is configured.
        String tag = FoundationLibConfig.getBaseInfoProvider() == null ? "" : FoundationLibConfig.getBaseInfoProvider().getUserAgentTag();
        return "CtripWireless_" + AppInfoConfig.getAppVersionName() + tag;
    }

    public static String wrapSystemUA(String systemUA) {
        // A space joins the two parts only when a system UA exists; otherwise the result is the
        // suffix alone.
        return (StringUtil.emptyOrNull(systemUA) ? "" : systemUA + " ") + getUASuffix();
    }

    public static void setUserAgentWebview(String ua) {
        // Static and shared by all callers; passing null brings back the http.agent fallback in
        // getUserAgent.
        webViewUserAgent = ua;
    }

    /**
     * WebView的UA（没有时用系统http.agent）加上应用标识
     */
    public static String getUserAgent() {
        return wrapSystemUA(webViewUserAgent != null ? webViewUserAgent : System.getProperty("http.agent"));
    }
}
