/*
 * Collects device, app, network and telephony facts into string maps and strings for the agent's
 * reports, caching most values in static volatile fields so each is read from Android once per
 * process. getSystemInfo is the main entry: it merges the app, build and device maps with network
 * type, carrier, locale, IMEI, root and emulator flags and ROM details into one cached map. Values
 * use sentinels to mean "not yet read": "0" for IMEI and IMSI, "" for carrier and MAC, -1 for
 * screen size, 2 for root state and null for the maps and emulator flag. IMEI and carrier are read
 * only when UBTMobileAgent reports the main process, and IMEI and IMSI also need READ_PHONE_STATE.
 * No method locks, so two threads calling at once may both build a value and the last write wins.
 */
package com.ctrip.ubt.mobile.metric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.RomUtils;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.io.File;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("ALL")
public class SystemInfoMetric {
    public static final String LOG_TAG = "UBTMobileAgent-SystemInfoMetric";

    /**
     * Lazily built caches; each getter builds a local map first and only then assigns it, so
     * readers never see a half-filled map through these fields.
     */
    private static volatile Map<String, String> systemInfo;
    private static volatile Map<String, String> appInfo;
    private static volatile Map<String, String> deviceInfo;
    private static volatile Map<String, String> builderInfo;
    /**
     * Empty means the MAC has not been resolved yet; getMacAddressAboveSDK23 fills it once and
     * then returns it.
     */
    private static volatile String mac = "";
    private static volatile String rawCarrier = "";
    /**
     * Three states: 2 means not yet checked, 1 means an su binary was found, 0 means checked and
     * none found.
     */
    private static volatile int rootState = 2;
    public static final String APP_VERSION_NAME = "appver";
    public static final String APP_PACKAGE_NAME = "pkg";
    public static final String SCREEN_SIZE = "screen";
    public static final String SCREEN_SIZE_REL = "screen_rel";
    public static final String SYSTEM_VERSION = "osver";
    public static final String SDK_VERSION = "sdkver";
    public static final String MODEL = "model";
    public static final String MAC = "mac";
    public static final String CARRIER = "carrier";
    public static final String IMEI = "imei";
    public static final String TIME_ZONE = "timezone";
    public static final String LANG = "lang";
    public static final String PROXY = "proxy";
    public static final String ACCESS = "access";
    public static final String MANUFACTURER = "mfr";
    public static final String USB = "usb";
    /**
     * -1 marks a dimension not yet known; getDeviceInfo or the two screen getters replace it.
     */
    private static int screenWidth = -1, screenHeight = -1;


    //add for isEmulatorDevice
    private static volatile Boolean isEmulatorDevice;

    private static final String preDefaultMac = "02:00:00:00:00:11";

    //add for getTelePhoneIMEI
    private static volatile String imeiValue = "0";
    /**
     * "0" means not yet read; a failed read stores "", which stops any later retry.
     */
    private static volatile String imsiValue = "0";

    private SystemInfoMetric() {
    }

    private static volatile DisplayMetrics displayMetrics;


    /**
     * The map is rebuilt only while it is null or empty, and since "os" is put first, any later
     * call returns whatever was gathered on the first pass, even if a step threw partway through.
     */
    public static Map<String, String> getSystemInfo(Context ctx) {
        if ((systemInfo == null) || systemInfo.isEmpty()) {
            Map<String, String> tempSystemInfo = new HashMap<>();
            try {
                tempSystemInfo.put("os", "Android");
                tempSystemInfo.put(TIME_ZONE, TimeZone.getDefault().getID());
                Map<String, String> tempAppInfo = getAppInfo(ctx);
                if (tempAppInfo != null) {
                    tempSystemInfo.putAll(tempAppInfo);
                }
                // Maps are merged in this order, so a key from a later map overwrites one from an
                // earlier map; getDeviceInfo also fills screenWidth and screenHeight as a side
                // effect.
                tempSystemInfo.putAll(getBuilderInfo(ctx));
                tempSystemInfo.putAll(getDeviceInfo(ctx));
                tempSystemInfo.put(ACCESS, getNetType(ctx));
                tempSystemInfo.put(CARRIER, getRawCarrier(ctx));
                tempSystemInfo.put(PROXY, "");
                tempSystemInfo.put(LANG, getLang(ctx));
                tempSystemInfo.put(IMEI, getTelePhoneIMEI(ctx));
                tempSystemInfo.put("root", Boolean.toString(isRoot()));
                tempSystemInfo.put("emu", Boolean.toString(isEmulator(ctx)));
                tempSystemInfo.put("pname", getProcessName());
                tempSystemInfo.put(USB, "0");
                tempSystemInfo.put("androidrom", RomUtils.getRomTypeString(ctx));
                tempSystemInfo.put("androidromver", Build.VERSION.INCREMENTAL);
                tempSystemInfo.put("scale", String.valueOf(PxDipUtil.getDesity(ctx)));

            } catch (Throwable t) {
                LogCatUtil.e(LOG_TAG, "getSystemInfo exception." + t.getMessage(), t);
            } finally {
                // Publishing in finally means a partial map is kept after an exception rather than
                // leaving the field null.
                systemInfo = tempSystemInfo;
            }
        }
        return systemInfo;
    }


    public static String getProcessName() {
        return SystemUtil.getCurrentProcessName();
    }

    /**
     * Returns null when the package lookup fails, and because appInfo stays null in that case, the
     * next call tries again; callers must handle the null.
     */
    public static Map<String, String> getAppInfo(Context ctx) {
        if (appInfo == null) {
            Map<String, String> tempAppInfo = new HashMap<>();

            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                        ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    // A missing versionName is stored as the literal text "null" so the key is
                    // always present.
                    if (null == versionName) {
                        versionName = "null";
                    }
                    tempAppInfo.put(APP_PACKAGE_NAME, packageInfo.packageName);
                    tempAppInfo.put(APP_VERSION_NAME, versionName);
                    appInfo = tempAppInfo;
                }
            } catch (Throwable t) {
                LogCatUtil.e(LOG_TAG, "getAppInfo exception." + t.getMessage(), t);
            }
        }
        return appInfo;
    }

    /**
     * Built once: the screen key is width*height from the display metrics, for example 1080*2160,
     * and the rel key is the full real size from getRealDisplay, which can be larger because it
     * includes system bars.
     */
    public static Map<String, String> getDeviceInfo(Context ctx) {
        if (deviceInfo == null) {
            Map<String, String> tempDeviceInfo = new HashMap<>();

            DisplayMetrics displayMetrics = getDisplayMetrics(ctx);
            tempDeviceInfo.put(SCREEN_SIZE, (new StringBuilder().append(displayMetrics.widthPixels)
                    .append("*").append(displayMetrics.heightPixels).toString()));
            tempDeviceInfo.put(SCREEN_SIZE_REL, getRealDisplay(ctx));
            tempDeviceInfo.put(MAC, getMacAddress(ctx));
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            deviceInfo = tempDeviceInfo;
        }
        return deviceInfo;
    }

    /**
     * Falls back to the shared DispatcherContext when getDeviceInfo has not run; if metrics are
     * still unavailable the -1 sentinel is returned unchanged.
     */
    public static int getScreenWidth() {
        if (screenWidth < 0) {
            DisplayMetrics displayMetrics = getDisplayMetrics(DispatcherContext.getInstance().getContext());
            if (displayMetrics != null) {
                screenWidth = displayMetrics.widthPixels;
            }
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight < 0) {
            DisplayMetrics displayMetrics = getDisplayMetrics(DispatcherContext.getInstance().getContext());
            if (displayMetrics != null) {
                screenHeight = displayMetrics.heightPixels;
            }
        }
        return screenHeight;
    }

    /**
     * Returns "0*0" when the context is null, the API level is below 17 where getRealSize is not
     * called, or the lookup throws; otherwise, for example, 1080*2340.
     */
    public static String getRealDisplay(Context ctx) {
        String realDisplay = "0*0";
        if (ctx != null) {
            try {
                Point point = new Point();
                WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                if (Build.VERSION.SDK_INT >= 17) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                    realDisplay = StringUtil.formatToUSString("%d*%d", point.x, point.y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return realDisplay;
    }

    /**
     * The first caller's context fixes the cached metrics for the rest of the process; later
     * contexts are ignored.
     */
    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        if (displayMetrics == null) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics tempDisplayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(tempDisplayMetrics);
            displayMetrics = tempDisplayMetrics;
        }
        return displayMetrics;
    }

    /**
     * Ignores the context and always returns the fixed default MAC string; the interface scan
     * lives in getMacAddressAboveSDK23.
     */
    public static String getMacAddress(Context ctx) {
        return preDefaultMac;
    }

    /**
     * Holds only build constants and the SDK version string, so computing it once is enough.
     */
    public static Map<String, String> getBuilderInfo(Context ctx) {
        if (builderInfo == null) {
            Map<String, String> tempBuilderInfo = new HashMap<>();
            tempBuilderInfo.put(SYSTEM_VERSION, Build.VERSION.RELEASE);
            tempBuilderInfo.put(SDK_VERSION, "3.4.3.1");
            tempBuilderInfo.put(MODEL, Build.MODEL);
            tempBuilderInfo.put(MANUFACTURER, Build.MANUFACTURER);
            builderInfo = tempBuilderInfo;
        }
        return builderInfo;
    }

    /**
     * Unlike the IMEI getter, this one does not check for the main process; without the permission
     * it returns the cached value, which stays "0" until a read happens here or in
     * getTelePhoneIMEI.
     */
    @SuppressLint("MissingPermission")
    public static String getTelePhoneIMSI(Context ctx) {
        if (SystemUtil.checkHasPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
            if ("0".equals(imsiValue)) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        imsiValue = getUnNullString(telephonyManager.getSubscriberId());
                    } else {
                        imsiValue = "";
                    }
                } catch (Exception e) {
                    imsiValue = "";
                }
            }
        }
        return imsiValue;
    }

    /**
     * Returns "0" when not in the main process or lacking READ_PHONE_STATE, so callers must treat
     * "0" as unknown rather than as a real IMEI.
     */
    @SuppressLint("MissingPermission")
    public static String getTelePhoneIMEI(Context ctx) {
        if (UBTMobileAgent.getInstance().isRunInMainProcess()) {
            if (SystemUtil.checkHasPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
                // Only the "0" sentinel triggers a read, so the value, including "" after a
                // failure, is fixed after the first attempt.
                if ("0".equals(imeiValue)) {
                    try {
                        TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                        if (phoneMgr != null) {
                            // getImei exists from API 26; older releases use getDeviceId. The
                            // result is stored without null conversion, so it can be null.
                            if (Build.VERSION.SDK_INT >= 26) {
                                imeiValue = phoneMgr.getImei();
                            } else {
                                imeiValue = phoneMgr.getDeviceId();
                            }
                            // IMSI is filled here as well, so a later getTelePhoneIMSI call finds
                            // it already set and skips its own read.
                            imsiValue = getUnNullString(phoneMgr.getSubscriberId());
                        } else {
                            imeiValue = "";
                            imsiValue = "";
                        }
                    } catch (Throwable e) {
                        imeiValue = "";
                        imsiValue = "";
                    }
                }
            }
        }
        return imeiValue;
    }

    /**
     * Not cached: reads the current connection each time and returns "" when there is no shared
     * context or the lookup throws.
     */
    public static String getWifiSSID() {
        String ssid = "";
        try {
            Context context = DispatcherContext.getInstance().getContext();
            if(context != null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                ssid = wifiManager.getConnectionInfo().getSSID();
            }
        } catch (Throwable t) {
        }
        return ssid;
    }

    /**
     * Returns "" outside the main process. An empty operator name leaves the sentinel "" in place,
     * so the next call reads again.
     */
    private static String getRawCarrier(Context ctx) {
        if (UBTMobileAgent.getInstance().isRunInMainProcess()) {
            if ("".equals(rawCarrier)) {
                try {
                    TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (TelephonyMgr != null) {
                        rawCarrier = getUnNullString(TelephonyMgr.getNetworkOperatorName());
                    }
                } catch (Throwable t) {
                    LogCatUtil.e(LOG_TAG, "getRawCarrier exception." + t.getMessage(), t);
                }
            }
        }
        return rawCarrier;
    }

    /**
     * Builds a fresh map each call; if the TelephonyManager is null or a call throws, the map is
     * returned empty or with only the keys filled so far.
     */
    public static Map<String, String> getRoamingInfo(Context ctx) {
        Map<String, String> roamingInfoMap = new HashMap<>(8);
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                roamingInfoMap.put("MobileCountryCode", getUnNullString(TelephonyMgr.getNetworkCountryIso()));
                roamingInfoMap.put("NetworkOperator", getUnNullString(TelephonyMgr.getNetworkOperator()));
                roamingInfoMap.put("NetworkOperatorName", getUnNullString(TelephonyMgr.getNetworkOperatorName()));
                roamingInfoMap.put("IsRoaming", String.valueOf(TelephonyMgr.isNetworkRoaming()));
                roamingInfoMap.put("MobileNetworkCode", getUnNullString(TelephonyMgr.getSimCountryIso()));
            }
        } catch (Exception e) {
        }
        return roamingInfoMap;
    }

    /**
     * Returns 0 only if reading SDK_INT throws.
     */
    public static int getAndroidAPILevel() {
        int APILevel = 0;
        try {
            APILevel = Build.VERSION.SDK_INT;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return APILevel;
    }

    /**
     * Uses the default JVM locale in Locale.toString form, for example en_US; the context is not
     * used.
     */
    private static String getLang(Context ctx) {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }


    /**
     * Maps NetworkUtil's numeric type to a label by comparing against the Constant values in
     * order; an unmatched value becomes "unknown".
     */
    public static String getNetType(Context ctx) {
        int netType = NetworkUtil.getNetworkType(ctx);
        String access;
        if (netType == Constant.NET_TYPE_WIFI.intValue()) {
            access = "WIFI";
        } else if (netType == Constant.NET_TYPE_3G.intValue()) {
            access = "3G";
        } else if (netType == Constant.NET_TYPE_2G.intValue()) {
            access = "2G";
        } else if (netType == Constant.NET_TYPE_4G.intValue()) {
            access = "4G";
        } else if (netType == Constant.NET_TYPE_5G.intValue()) {
            access = "5G";
        } else if (netType == Constant.NET_TYPE_NONE.intValue()) {
            access = "none";
        } else {
            access = "unknown";
        }
        // Uppercasing turns "none" into "NONE" and "unknown" into "UNKNOWN", so every result is
        // uppercase.
        return access.toUpperCase();
    }

    /**
     * An HTTP proxy is checked first, so when both a proxy and a VPN exist the answer is "HTTP"; a
     * null context always gives "NONE".
     */
    public static String getProxy(Context ctx) {
        if (ctx != null) {
            if (isWifiProxy(ctx)) {
                return "HTTP";
            }
            if (isVpnUsed()) {
                return "VPN";
            }
        }
        return "NONE";
    }

    /**
     * Returns true only for an interface that is up, has at least one address and is named tun0 or
     * ppp0; any exception counts as no VPN.
     */
    private static boolean isVpnUsed() {
        try {
            String interfaceName = "tun0";
            String interfaceNamePPP = "ppp0";
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            if (null != networkInterfaceEnumeration) {
                List<NetworkInterface> networkInterfaceList = Collections.list(networkInterfaceEnumeration);
                for (NetworkInterface netWorkInterface : networkInterfaceList) {
                    if (netWorkInterface.isUp()) {
                        List<InterfaceAddress> interfaceAddresses = netWorkInterface.getInterfaceAddresses();
                        if (interfaceAddresses.size() != 0) {
                            if (interfaceName.equals(netWorkInterface.getName()) || interfaceNamePPP.equals(netWorkInterface.getName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * From API 14 the proxy comes from the http.proxyHost and http.proxyPort system properties;
     * older releases ask android.net.Proxy.
     */
    @SuppressWarnings("deprecation")
    private static boolean isWifiProxy(Context ctx) {
        boolean hasProxy = false;
        String proxyAddress = "";
        int proxyPort;
        final boolean is_above_ics = Build.VERSION.SDK_INT >= 14;
        try {
            if (is_above_ics) {
                proxyAddress = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port becomes -1; a non-numeric port throws, and the catch also sets
                // -1.
                proxyPort = Integer.parseInt((TextUtils.isEmpty(portStr) ? "-1" : portStr));
            } else {
                proxyAddress = Proxy.getHost(ctx);
                proxyPort = Proxy.getPort(ctx);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            proxyPort = -1;
        }

        if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) {
            hasProxy = true;
        }
        return hasProxy;
    }

    /**
     * Produces package/version Android SDK/sdk-version, for example com.example.app/1.0 Android
     * SDK/3.4.3.1.
     */
    public static String createReqUserAgentString(Context context) {
        String appName = "";
        String appVersion = "";
        Map<String, String> appInfo = getAppInfo(context);
        try {
            // If getAppInfo returned null, this throws and is caught, so both parts stay "" and
            // the result starts with "/".
            appName = appInfo.get(APP_PACKAGE_NAME);
            appVersion = appInfo.get(APP_VERSION_NAME);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return StringUtil.formatToUSString("%s/%s Android SDK/%s", appName, appVersion, "3.4.3.1");
    }

    /**
     * Maps any value StringUtil.emptyOrNull accepts to "", so callers can store the result without
     * null checks.
     */
    private static String getUnNullString(String unNullString) {
        if (StringUtil.emptyOrNull(unNullString)) {
            return "";
        } else {
            return unNullString;
        }
    }

    /**
     * Matches the full process name against the package name plus one of five fixed suffixes, for
     * example package com.example with process com.example:remote gives true; the bare package
     * name gives false.
     */
    public static boolean isCtripRomteProcess(Context context, String processName) {
        boolean isCtripRomteProcess = false;
        try {
            if (!TextUtils.isEmpty(processName)) {
                String pkgName = context.getPackageName();
                if (processName.equals(pkgName + ":remote") || processName.equals(pkgName + ":pushsdk.v1")
                        || processName.equals(pkgName + ":pushservice") || processName.equals(pkgName + ":publicproduct")
                        || processName.equals(pkgName + ":cdexopt")) {
                    isCtripRomteProcess = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isCtripRomteProcess;
    }


    /**
     * When MAC reading is disabled or fine location is not granted, the default MAC is returned
     * without touching the cache, so a later call with the permission can still scan.
     */
    public static String getMacAddressAboveSDK23() {
        boolean disableGetMac = UBTInitiator.getInstance().isDisableGetMac();
        if (disableGetMac || !SystemUtil.checkHasPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return preDefaultMac;
        }
        if (StringUtil.emptyOrNull(mac)) {
            String macAddress = "";
            try {
                Enumeration<NetworkInterface> en;
                en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    final NetworkInterface widget = en.nextElement();
                    // Takes the first interface in enumeration order whose name starts with wlan0
                    // or eth0 and stops there, even if its address turns out empty.
                    if (widget.getName().startsWith("wlan0")) {
                        macAddress = getHardwareMacAddress(widget);
                        break;
                    } else if (widget.getName().startsWith("eth0")) {
                        macAddress = getHardwareMacAddress(widget);
                        break;
                    }
                }
            } catch (Exception ex) {
                LogCatUtil.e("getMacAddressAboveSDK23", "getMacAddressAboveSDK23 Exception");
            }
            // An empty scan result or an exception is cached as the default MAC, so the scan runs
            // at most once per process once permitted.
            mac = (TextUtils.isEmpty(macAddress)) ? preDefaultMac : macAddress;
        }
        return mac;
    }

    /**
     * Returns "" when the interface has no hardware address or reading it throws.
     */
    private static String getHardwareMacAddress(NetworkInterface widget) {
        String macAddress = "";
        try {
            StringBuilder sb;
            byte[] addr = widget.getHardwareAddress();
            if (addr == null || addr.length == 0) {
                macAddress = "";
            } else {
                sb = new StringBuilder();
                for (byte aData : addr) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0xAC 0x37
                    // 0x43 give AC:37:43: before the trim below.
                    sb.append(StringUtil.formatToUSString("%02X:", aData));
                }
                // Removes the trailing colon left by the loop, giving AC:37:43.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                macAddress = sb.toString();
            }
        } catch (Exception ex) {
            LogCatUtil.e(LOG_TAG,
                    new StringBuilder().append("getHardwareMacAddress exception:").append(macAddress).toString(), ex);
        }
        return macAddress;
    }

    /**
     * Decided once from build properties; if none match, the IMEI is checked, and the result is
     * cached in isEmulatorDevice.
     */
    public static boolean isEmulator(Context ctx) {
        if (isEmulatorDevice == null) {
            try {
                if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86") || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("vbox") || "sdk".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT) || Build.FINGERPRINT.contains("generic") || "goldfish".equals(Build.HARDWARE)) {
                    isEmulatorDevice = true;
                } else {
                    isEmulatorDevice = false;
                }

                // The IMEI fallback runs only when build properties look like a real device; a
                // null IMEI or fifteen zeros marks an emulator, while the "0" sentinel does not.
                if (!isEmulatorDevice) {
                    String IMEI = getTelePhoneIMEI(ctx);
                    if (IMEI == null || IMEI.equals("000000000000000")) {
                        isEmulatorDevice = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return isEmulatorDevice.booleanValue();
    }


    /**
     * A cached 1 returns true at once and a cached 0 skips the scan; only the initial state 2
     * looks for su in the listed directories.
     */
    public static boolean isRoot() {
        if (rootState != 0) {
            if (rootState == 1) {
                return true;
            }
            final String binPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (int i = 0; i < binPaths.length; i++) {
                try {
                    if (new File(binPaths[i] + "su").exists()) {
                        rootState = 1;
                        return true;
                    }
                } catch (Exception ex) {
                    // An exception on any path stops the scan, and the code below then records
                    // "not rooted".
                    break;
                }
            }
        }
        // Reached when no su binary was found, the scan stopped early or the state was already 0,
        // so the result is cached as not rooted.
        rootState = 0;
        return false;
    }
}
