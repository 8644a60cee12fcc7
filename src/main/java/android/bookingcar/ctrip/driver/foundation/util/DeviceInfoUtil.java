/*
 * Collects device, network, screen and app information behind static methods, mostly by passing
 * straight through to DeviceUtil, while building Wi-Fi scan lists, user-installed app lists, Build
 * maps, server-bound base info and cell tower data itself. isTablet checks its signals in a fixed
 * order: first a cached WebView user-agent flag in the "ctrip_config.prefs" preferences, then a
 * cached "is_phone" flag fed by one hard-coded model and a remote config list, and last the
 * physical screen diagonal. getDeviceInfoJson extends getBaseInfoJson, which copies
 * getBaseInfoMap. getSystemInfo builds its map once and keeps it in a static field.
 */
package android.bookingcar.ctrip.driver.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {
    /**
     * Built once by getSystemInfo and then handed out as is, so every caller shares, and can
     * change, this same HashMap instance.
     */
    private static Map<String,String> systemInfoCache;
    /**
     * 获取系统属性
     * @param key
     */
    public static String getSystemProperty(String key){
        return DeviceUtil.getSystemProperty(key);
    }

    /**
     * 获取Imei
     */
    public static String getImei() {
        return DeviceUtil.getTelePhoneIMEI();
    }

    /**
     * 获取Imsi
     */
    public static String getImsi() {
        return DeviceUtil.getTelePhoneIMSI();
    }

    /**
     * Turns null or empty text, as StringUtil.emptyOrNull judges it, into "", so the keys in the
     * base info map that go through it never hold null.
     */
    private static String emptyToBlank(String str) {
        return StringUtil.emptyOrNull(str) ? "" : str;
    }

    /**
     * Filled by getCellInfo: mcc and mnc come from splitting the network operator string, cellId
     * and areaCode from the CDMA base station and network ids or the GSM cid and lac.
     */
    public static class CellInfo {
        public String mcc;
        public String mnc;
        public int cellId;
        public int areaCode;
    }

    public enum DeviceType {
        PHONE, TABLET, UNKNOW
    }

    public static class AppInfo {
        public String packageName;
        public String appName;
    }

    public static class WifiExtInfo {
        public String ssid;
        public String bssid;
        // signal level is from 0 - 4
        public int signalLevel;
    }

    /**
     * Reads the results WifiManager already holds rather than starting a scan; a null result list
     * yields an empty list, never null.
     */
    public static List<WifiExtInfo> getWifiList(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> ssids = wifiManager.getScanResults();
        List<WifiExtInfo> infoList = new ArrayList<>();
        if (ssids != null) {
            for (ScanResult scanResult : ssids) {
                WifiExtInfo info = new WifiExtInfo();
                info.ssid = scanResult.SSID;
                info.bssid = scanResult.BSSID;
                // Asking for 5 levels maps the RSSI in dBm onto 0 to 4, matching the range noted
                // on signalLevel.
                info.signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 5);
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * 是否Arm Cpu
     */
    public static boolean isArmCpu() {
        return DeviceUtil.isARMCPU();
    }

    /**
     * 包名的应用是否安装了
     * @param context
     * @param packageName
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return DeviceUtil.isAppInstalled(context, packageName);
    }

    /**
     * 当前蓝牙是否开启
     */
    public static boolean isBluetoothOn() {
        return DeviceUtil.isBluetoothPersistedStateOn();
    }

    /**
     * 是否是模拟器
     */
    public static boolean isEmulator() {
        return DeviceUtil.isEmulator();
    }

    /**
     * Check the intent is available
     *
     * @param context
     * @param intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return DeviceUtil.isIntentAvailable(context, intent);
    }

    /**
     * Check current device is Nubia
     */
    public static boolean isNubia() {
        return DeviceUtil.isNubia();
    }

    /**
     * 当前设备是否是手机
     * @return true:是手机 false:非手机
     */
    public static boolean isPhone() {
        // Uses the telephony phone type, not isTablet's preference and screen checks, so isPhone
        // and isTablet are not complements and can both be true on a large device with a radio.
        return DeviceInfoUtil.getDeviceType() == DeviceType.PHONE;
    }

    public static boolean isRoot() {
        return DeviceUtil.isRoot();
    }

    /**
     * 当前设备是否是平板
     * @return true:是平板 false:非平板
     */
    public static boolean isTablet() {
        SharedPreferences pref = FoundationContextHolder.context.
                getSharedPreferences("ctrip_config.prefs", Context.MODE_PRIVATE);
        // Creating a WebView must happen on the UI thread, so off the main thread with nothing
        // cached the probe is skipped and the model and screen checks below decide.
        if (!pref.contains("is_phone_ua") && ThreadUtils.isMainThread()) {
            cachePhoneUserAgent();
        }
        // Once the user-agent flag is stored it settles the answer outright, so the steps below
        // only run while that flag has never been cached.
        if (pref.contains("is_phone_ua")) {
            boolean isPhoneUA = pref.getBoolean("is_phone_ua", false);
            return !isPhoneUA;
        }

        String phoneModel = Build.MODEL;
        // This one model is marked as a phone, but only when no "is_phone" value exists yet.
        if (!pref.contains("is_phone") && phoneModel.equals("NX507J")) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("is_phone", true);
            ed.commit();
        }

        // The remote "MyCtripPageBlocks" config holds a "Configs" array whose "DeviceModel"
        // entries name models to treat as phones, matched exactly against Build.MODEL.
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory(
                "MyCtripPageBlocks");
        if (mobileConfigModel != null && mobileConfigModel.configContent != null) {
            boolean isPhone = false;
            try {
                // Malformed JSON or an entry missing "DeviceModel" throws before the write below,
                // leaving any stored "is_phone" value unchanged.
                JSONObject jsonObject = new JSONObject(mobileConfigModel.configContent);
                JSONArray jsonArray = jsonObject.getJSONArray("Configs");
                int count = jsonArray.length();
                if (count > 0) {
                    for (int index = 0; index < count; index++) {
                        JSONObject configObj = jsonArray.getJSONObject(index);
                        String deviceModel = configObj.getString("DeviceModel");
                        if (phoneModel.equals(deviceModel)) {
                            isPhone = true;
                            break;
                        }
                    }
                    // Written whenever the list is non-empty, so an NX507J device not named in the
                    // list has the flag set earlier overwritten with false.
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("is_phone", isPhone);
                    ed.commit();
                }
            } catch (JSONException e) {
            }
        }

        // special models config
        if (pref.getBoolean("is_phone", false)) {
            return false;
        }
        WindowManager wm = (WindowManager) FoundationContextHolder.context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels divided by dots per inch give inches per side. For example, 1200x1920 at 213 dpi
        // gives 5.63 and 9.01, a diagonal of about 10.6 inches, so tablet; 1080x1920 at 440 dpi
        // gives about 5.0, so not tablet.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y); // 屏幕尺寸
        if(screenInches >= 7.5){
            return true;
        }
        return false;
    }

    /**
     * Set the device screen brightness.
     *
     * @param act        the activity context
     * @param brightness the screen brightness, see {@link #getScreenBrightness}
     */
    public static void setScreenBrightness(Activity act, float brightness) {
        DeviceUtil.setScreenBrightness(act, brightness);
    }

    /**
     * 获取emui版本
     */
    public static String getEmuiVersion() {
        return DeviceUtil.checkAndGetEmuiVesion();
    }

    /**
     * 获取MIUI版本
     */
    public static String getMiuiVersion() {
        return DeviceUtil.checkAndGetMIUIVersion();
    }

    /**
     * 获得androidId
     */
    public static String getAndroidId() {
        return DeviceUtil.getAndroidID();
    }

    /**
     * 系统是否有动画设置
     *
     * @param context
     */
    public static boolean isAnimationEnabled(Context context) {
        return DeviceUtil.getAnimationSetting(context);
    }

    /**
     * 获得设备设置的安装的应用列表
     * @param context
     */
    public static List<AppInfo> getInstalledUserApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        // GET_UNINSTALLED_PACKAGES also returns packages removed while keeping their data.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (packages != null) {
            for (ApplicationInfo applicationInfo : packages) {
                // A clear FLAG_SYSTEM bit keeps only non-system apps; updated system apps keep
                // that bit and are left out too.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    AppInfo info = new AppInfo();
                    info.packageName = applicationInfo.packageName;
                    info.appName = applicationInfo.loadLabel(packageManager).toString();
                    list.add(info);
                }
            }
        }
        return list;
    }

    public static String getAvailMemory(Context cxt) {
        return DeviceUtil.getAvailMemory(cxt);
    }

    /**
     * A new map is built on each call, with no caching, unlike getSystemInfo.
     */
    public static Map<String, String> getBuildInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("BID", Build.ID);
        map.put("Board", Build.BOARD);
        map.put("Brand", Build.BRAND);
        map.put("Device", Build.DEVICE);
        map.put("Display", Build.DISPLAY);
        map.put("FingerPrint", Build.FINGERPRINT);
        map.put("HardWare", Build.HARDWARE);
        map.put("Manufacturer", Build.MANUFACTURER);
        map.put("Model", Build.MODEL);
        map.put("Product", Build.PRODUCT);
        map.put("User", Build.USER);
        return map;
    }

    /**
     * Return the screen density.
     *
     * @param cx the context.
     */
    public static float getDensity(Context cx) {
       return DeviceUtil.getDesity(cx);
    }
    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        return DeviceUtil.getDeviceBrand();
    }

    public static JSONObject getDeviceInfoJson() {
        JSONObject deviceInfoJson = getBaseInfoJson();
        try {
            // "device" joins brand and model with an underscore, and "osVersion" holds the API
            // level, e.g. "Android_29" rather than the release name.
            deviceInfoJson.put("device", Build.BRAND + "_" + getDeviceModel());
            deviceInfoJson.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // On failure the JSON is still returned, holding the base fields and whatever was
            // added before the exception.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfoJson;
    }

    /**
     * return minimal base device info for server
     */
    public static JSONObject getBaseInfoJson() {
        // An exception while copying stops the loop, and the JSON is returned with only the keys
        // copied so far.
        JSONObject json = new JSONObject();
        try {
            Map<String, String> baseInfoMap = getBaseInfoMap();
            for (String key : baseInfoMap.keySet())
                json.put(key, baseInfoMap.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * return minimal base device info for server
     */
    public static Map<String, String> getBaseInfoMap() {
        Map<String, String> map = new HashMap<>();
        try {
            // "account", "port", "IP" and "wifiMac" are always empty strings, kept only so the
            // keys exist for the server.
            map.put("account", "");
            map.put("clientID", emptyToBlank(ClientID.getClientID()));
            map.put("port", "");
            map.put("IP", "");
            map.put("mac", emptyToBlank(DeviceInfoUtil.getMacAddress()));

            // Uses the last cached coordinate, so no new location fix is requested; without one,
            // both fields are "".
            CTCoordinate2D coordinate2D = CTLocationUtil.getCachedCoordinate();
            if(coordinate2D != null) {
                // Concatenating a double always yields text such as "31.2", so emptyToBlank never
                // changes these two values.
                map.put("latitude", emptyToBlank("" + coordinate2D.latitude));
                map.put("longitude", emptyToBlank("" + coordinate2D.longitude));
            } else {
                map.put("latitude", "");
                map.put("longitude", "");
            }

            map.put("wifiMac", "");
            map.put("OS", "安卓");
            // Unlike the other keys, "IMEI" is left out entirely when the value is empty or null.
            String imei = getImei();
            if (!StringUtil.emptyOrNull(imei)) {
                map.put("IMEI", imei);
            }
        } catch (Exception e) {
            // Any exception returns the map with only the entries put before it.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    public static DeviceType getDeviceType() {
        DeviceType deviceType = DeviceType.UNKNOW;
        TelephonyManager tm = (TelephonyManager) FoundationContextHolder.getApplication().
                getSystemService(Context.TELEPHONY_SERVICE);
        // CDMA, GSM and SIP map to PHONE, NONE maps to TABLET, and any other value stays UNKNOW,
        // so a device with no telephony radio is reported as TABLET.
        int phoneType = tm.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
            case TelephonyManager.PHONE_TYPE_GSM:
            case TelephonyManager.PHONE_TYPE_SIP:
                deviceType = DeviceType.PHONE;
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                deviceType = DeviceType.TABLET;
                break;
            default:
                break;
        }
        return deviceType;
    }

    /**
     * Return cached system information of the device, built on first call.
     */
    public static Map<String, String> getSystemInfo() {
        // Values are read only on the first call; later changes, such as the MAC address becoming
        // readable, are not reflected.
        if (null == systemInfoCache) {
            systemInfoCache = new HashMap<>();
            systemInfoCache.put("Manufacturer", Build.MANUFACTURER);
            systemInfoCache.put("Brand", Build.BRAND);
            systemInfoCache.put("Model", Build.MODEL);
            systemInfoCache.put("Android Version", Build.VERSION.RELEASE);
            systemInfoCache.put("RomVersion", getRomVersion());
            systemInfoCache.put("Product", Build.PRODUCT);
            systemInfoCache.put("Cpu Type", Build.CPU_ABI);
            systemInfoCache.put("API Level", String.valueOf(Build.VERSION.SDK_INT));
            // maxMemory is in bytes; two integer divisions by 1024 give whole megabytes, e.g.
            // 268435456 gives "256".
            systemInfoCache.put("Heap Size", String.valueOf((Runtime.getRuntime().maxMemory() / 1024) / 1024));
            systemInfoCache.put("Mac Address", getMacAddress());
            systemInfoCache.put("IMEI", getImei());
            systemInfoCache.put("Root Access", String.valueOf(isRoot()));
        }

        return systemInfoCache;
    }

    /**
     * 获取手机Mac地址
     */
    public static String getMac() {
        return DeviceUtil.getMac();
    }

    /**
     * 获取手机Mac地址
     */
    public static String getMacAddress() {
        return DeviceUtil.getMacAddress();
    }

    /**
     * 获取基站信息，Cdma or Gsm；其他制式返回null
     */
    public static CellInfo getCellInfo() {
        CellInfo result = null;
        try {
            TelephonyManager tm = (TelephonyManager) FoundationContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String oper = tm.getNetworkOperator();
            result = new CellInfo();
            // The operator string is the MCC, always three digits, followed by the MNC, so "31026"
            // splits into "310" and "26"; strings of three or fewer characters leave both fields
            // null.
            if (null != oper && oper.length() > 3) {
                result.mcc = oper.substring(0, 3);
                result.mnc = oper.substring(3);
            }
            // Only CDMA and GSM return the object; any other phone type returns null even when mcc
            // and mnc were parsed.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // A null cell location or a location of the other class throws here, and the catch
                // turns that into a null result.
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                result.cellId = location.getBaseStationId();
                result.areaCode = location.getNetworkId();
                return result;
            }
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation gl = (GsmCellLocation) tm.getCellLocation();
                result.cellId = gl.getCid();
                result.areaCode = gl.getLac();
                return result;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }


    /**
     * Classifies the device by the default WebView user agent: it counts as a phone only when the
     * agent contains both "Android" and "Mobile". The result is stored as "is_phone_ua", which
     * isTablet checks first.
     */
    public static void cachePhoneUserAgent() {
        try {
            SharedPreferences pref = FoundationContextHolder.context.
                    getSharedPreferences("ctrip_config.prefs", Context.MODE_PRIVATE);
            WebView wv = new WebView(FoundationContextHolder.context);
            wv.layout(0, 0, 0, 0);
            String ua = wv.getSettings().getUserAgentString();
            LogUtil.d("ua = " + ua);
            SharedPreferences.Editor ed = pref.edit();
            if (ua.contains("Android") && ua.contains("Mobile")) {
                ed.putBoolean("is_phone_ua", true);
            } else {
                ed.putBoolean("is_phone_ua", false);
            }
            // commit writes synchronously, so isTablet sees the flag right after this call
            // returns.
            ed.commit();
        } catch (Exception e) {
            // On failure no flag is written, so isTablet tries the probe again on its next
            // main-thread call.
            e.printStackTrace();
        }
    }

    /**
     * dpToPx.
     *
     * @param dip dip
     * @return int
     */
    public static int dpToPx(float dip) {
        // Uses the application's display metrics, so no Activity or Context is needed from the
        // caller.
        Context c = FoundationContextHolder.getApplication();
        Resources r = c.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        return dipToPixel(dm, dip);
    }

    /**
     * dipToPixel.
     *
     * @param dm  dm
     * @param dip dip
     * @return int
     */
    public static int dipToPixel(DisplayMetrics dm, float dip) {
        return DeviceUtil.getPixelFromDip(dm, dip);
    }

    /**
     * 获取Rom版本
     *
     * @return the rom version string
     */
    public static String getRomVersion() {
        // Also read once by getSystemInfo, whose cached map keeps the value from its first call.
        return DeviceUtil.getRomVersion();
    }

    /**
     * Get the device running memory.
     *
     * @param cxt the context of the application
     */
    public static double getRunningMemory(Context cxt) {
        return DeviceUtil.getRunningMemory(cxt);
    }

    /**
     * Return the sdk version of the device.
     *
     * @return the sdk version of the device.
     */
    public static int getSdkVersion() {
        return DeviceUtil.getSDKVersionInt();
    }

    /**
     * Get the current screen brightness.
     *
     * @param act the activity context
     */
    public static float getScreenBrightness(Activity act) {
        return DeviceUtil.getScreenBrightness(act);
    }

    /**
     * Return the screen pixels size of the device.
     *
     * @param dm the DisplayMetrics object of the screen.
     */
    public static int[] getScreenSize(DisplayMetrics dm) {
        return DeviceUtil.getScreenSize(dm);
    }

}
