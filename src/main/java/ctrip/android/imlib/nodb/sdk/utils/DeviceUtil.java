/*
 * Reads device identity and state from Android system services: Android ID, IMEI, IMSI, Wi-Fi MAC,
 * user agent, foreground status and an emulator guess. Most lookups go through the Context held by
 * BaseContextUtil, so setAppContext must run before them; isAppOnForeground also needs
 * FoundationContextHolder's context. Android ID, the emulator flag and the device info map are
 * cached in static fields after they are first computed, and getEmulatorInfo builds on getWifiMAC
 * and getDeviceId. Most failures are caught and turned into empty or default strings rather than
 * thrown.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.foundation.FoundationContextHolder;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtil {

    /**
     * Cached Android ID; only a non-empty value short-circuits later calls.
     */
    private static String androidID;
    /**
     * Null means not yet decided; once set, including false from an exception, it is never
     * recomputed.
     */
    private static Boolean isEmulatorDevice;
    /**
     * Built once by getEmulatorInfo and returned directly, so every caller shares, and can modify,
     * the same map.
     */
    private static Map<String, String> emulatorInfoMap;

    public static String getAndroidID() {
        if (!TextUtils.isEmpty(androidID)) {
            return androidID;
        }
        try {
            // A null or empty result is stored but not treated as cached, so the next call asks
            // Settings again; an exception, e.g. with no app context yet, returns "" without
            // storing anything.
            androidID = Settings.Secure.getString(
                    BaseContextUtil.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return androidID;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        // Only the getDeviceId call below is inside the try: a failure there leaves "" as the
        // result, while a null return from it is passed through to the caller.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint("MissingPermission")
        String imei = "";
        try {
            imei = tm.getDeviceId(); // 原生IMEI号
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static Map<String, String> getEmulatorInfo() {
        if (emulatorInfoMap == null) {
            emulatorInfoMap = new HashMap<>();
            emulatorInfoMap.put("Manufacturer", android.os.Build.MANUFACTURER);
            emulatorInfoMap.put("Brand", android.os.Build.BRAND);
            emulatorInfoMap.put("Model", Build.MODEL);
            emulatorInfoMap.put("Android Version", android.os.Build.VERSION.RELEASE);
            emulatorInfoMap.put("Product", Build.PRODUCT);
            emulatorInfoMap.put("Cpu Type", Build.CPU_ABI);
            emulatorInfoMap.put("API Level", String.valueOf(Build.VERSION.SDK_INT));
            // Max heap in MiB: 268435456 bytes / 1024 / 1024 gives "256".
            emulatorInfoMap.put("Heap Size", String.valueOf(Runtime.getRuntime().maxMemory() / 1024 / 1024));
            emulatorInfoMap.put("Mac Address", getWifiMAC(BaseContextUtil.getApplicationContext()));
            emulatorInfoMap.put("IMEI", getDeviceId(BaseContextUtil.getApplicationContext()));
        }
        return emulatorInfoMap;
    }

    public static String getTelePhoneIMSI() {
        TelephonyManager mTelephonyManager = (TelephonyManager) BaseContextUtil.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        if (mTelephonyManager != null) {
            try {
                imsi = mTelephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                //当壳程序没有拿到READ_PHONE_STATE的权限时，抛出SecurityException
            }
        }

        return imsi;
    }

    public static String getUserAgent() {
        StringBuffer sb = new StringBuffer();

        String ug;
        try {
            // Below API 17 the http.agent system property is used; from 17 the WebView default
            // agent is tried first, with the property as fallback.
            if (Build.VERSION.SDK_INT < 17) {
                ug = System.getProperty("http.agent");
            } else {
                try {
                    ug = WebSettings.getDefaultUserAgent(BaseContextUtil.getApplicationContext());
                } catch (Exception e) {
                    ug = System.getProperty("http.agent");
                }
            }

            for (int i = 0, length = ug.length(); i < length; i++) {
                char c = ug.charAt(i);
                if (c > 31 && c < 127) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            // The app suffix is added only when an agent was found; if ug is null the loop throws,
            // the catch swallows it and "" is returned.
            if (sb.length() > 0) {
                sb.append("_CtripAPP_Android_").append(IMSDKConfig.getChatAppVersion());
            }
        } catch (Exception ex) {
        }
        return sb.toString();
    }

    public static String getWifiMAC(Context ctx) {
        // Returned unchanged when no interface is named wlan0 or enumeration throws; a wlan0
        // without a hardware address yields "" instead.
        String mac = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, e.g. {0x0A, 0xB1}
                    // gives "0A:B1:"; the trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();

            }
        } catch (Exception ex) {
        }
        return mac;
    }

    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) FoundationContextHolder.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only a running process whose name equals this package name exactly can count as
        // foreground.
        String packageName = BaseContextUtil.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // The first call decides the answer for the rest of the process.
        if (isEmulatorDevice == null) {
            try {
                TelephonyManager tm = (TelephonyManager) BaseContextUtil.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String imei = tm.getDeviceId();
                // Treated as an emulator when the IMEI is null or fifteen zeros and no IMSI is
                // available; otherwise the build properties decide: model "sdk" or "google_sdk",
                // brand "generic", or a manufacturer or product containing the listed substrings.
                if ((imei == null || imei.equals("000000000000000")) && TextUtils.isEmpty(getTelePhoneIMSI())) {
                    isEmulatorDevice = true;
                } else {
                    String MODEL = android.os.Build.MODEL;
                    isEmulatorDevice = MODEL.equals("sdk") || MODEL.equals("google_sdk") || android.os.Build.BRAND.equals("generic") || android.os.Build.MANUFACTURER.contains("Genymotion") || android.os.Build.PRODUCT.contains("vbox");
                }

            } catch (Exception ee) {
                // Any failure, such as a missing phone permission or an unset context, fixes the
                // answer to false.
                isEmulatorDevice = false;
            }
        }
        return isEmulatorDevice;
    }

}
