/*
 * Wraps UBTMobileAgent for analytics: page views, click events, traces, metrics and global
 * variables. Page-view, remarking and URL traces first pass their detail map through
 * addCommonAttributes, which stamps app version, locale, Android ID, view time and a package tag.
 * Each of these methods then adds its own key and forwards the map to the agent. initGlobalVars
 * needs a non-null context; it pushes the device profile from getDeviceInfo as global variables
 * and sets the initialized flag. Every member is static apart from the singleton instance, which
 * holds no state.
 */
package android.bookingcar.ctrip.driver.foundation.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTHMTType;
import ctrip.android.location.CTLocationUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 埋点工具类
 */
public class CtripActionLogUtil {
    /**
     * Becomes true the first time initGlobalVars gets a non-null context, and it is never reset
     * here.
     */
    public static boolean initialized = false;
    private static CtripActionLogUtil instance;

    private CtripActionLogUtil() {
    }

    /**
     * Delegates to the agent, which issues the identifier; nothing is cached here.
     */
    public static int createPageviewId() {
        return UBTMobileAgent.getInstance().createPageviewIdentify();
    }

    public static void onAppTerminated() {
        UBTMobileAgent.getInstance().appTerminated();
    }

    /**
     * Builds the device profile that is sent as global vars, from several sources: log time from
     * DateUtil's calendar, app identity from AppInfoConfig, OS and Build fields, device IDs,
     * screen size and network; the location fields are fixed to "Unknown" here.
     */
    public static HashMap<String, Object> getDeviceInfo(Context context) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        map.put("logtime",
            sdf.format(new Date(DateUtil.getCurrentCalendar().getTimeInMillis())));
        // Only sourceID depends on the argument; every other value comes from a static source, so
        // a null context still yields a map.
        if (context != null) {
            map.put("sourceID", AppInfoConfig.getSourceId());
        }
        map.put("systemCode", AppInfoConfig.getSystemCode());
        map.put("UID", AppInfoConfig.getUserId());
        map.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        map.put("os", "Android");
        map.put("osVersion", android.os.Build.VERSION.RELEASE);
        map.put("deviceType", android.os.Build.MODEL);
        map.put("deviceName", android.os.Build.USER);
        map.put("imsi", DeviceUtil.getTelePhoneIMSI());
        map.put("androidID", DeviceUtil.getAndroidID());
        map.put("serialNum", android.os.Build.SERIAL);
        // The key is present only on emulators; on real devices it is absent rather than false.
        if (DeviceUtil.isEmulator()) {
            map.put("isEmulator", true);
        }
        int[] screenSize = DeviceUtil.getScreenSize(FoundationContextHolder.getApplication().getResources().getDisplayMetrics());
        // Width and height are added only when exactly two values come back.
        if (screenSize != null && screenSize.length == 2) {
            map.put("screenWidth", screenSize[0]);
            map.put("screenHeight", screenSize[1]);
        }
        map.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        map.put("carrier", NetworkStateUtil.getCarrierName());
        map.put("country", "Unknown");
        map.put("province", "Unknown");
        map.put("city", "Unknown");
        map.put("buildID", ctrip.android.basebusiness.env.Package.getPackageBuildID());
        return map;
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * object.
     */
    public static synchronized CtripActionLogUtil getInstance() {
        if (instance == null) {
            instance = new CtripActionLogUtil();
        }

        return instance;
    }



    /**
     * 埋点action，对于PV埋点不要传
     *
     * @param action
     */
    public static void logClick(final String action) {
        logClickEvent(action, null);
    }

    /**
     * 埋点点击事件
     *
     * @param details 一般不用填，用作埋点补充字段。如果没有请填null
     */
    public static void logClickEvent(final String action, final Map<String, Object> details) {
        // Every click is sent with category "control" and type "click"; details may be null.
        UBTMobileAgent.getInstance().sendEvent(action, "control", "click", details);
    }


    /**
     * Hybrid 类 remarking 埋点
     *
     * @param pageId  埋点标识串，比如"770229"
     * @param details 一般不用填，用作补充字段, 如果没有请填null
     */
    public static void traceHybridRemarking(final String pageId, final Map<String, Object> details) {

        // Null or empty page IDs are dropped without sending anything.
        if (StringUtil.emptyOrNull(pageId)) {
            return;
        }
        // The returned map may be the caller's details map, modified in place with the common keys
        // and page_id.
        Map<String, Object> newTraceVars = addCommonAttributes(details);
        newTraceVars.put("page_id", pageId);
        UBTMobileAgent.getInstance().trace("o_remarking_hybrid", newTraceVars);
    }

    public static void traceRemarking(final String pageId, final Map<String, Object> details) {
        if (StringUtil.emptyOrNull(pageId)) {
            return;
        }
        Map<String, Object> newTraceVars = addCommonAttributes(details);
        newTraceVars.put("page_id", pageId);
        // Same steps as traceHybridRemarking, but the event is sent under the non-hybrid trace
        // key, which traceUrl also uses.
        UBTMobileAgent.getInstance().trace("o_remarking", newTraceVars);
    }

    /**
     * 埋点性能指标事件
     */
    public static void logMetric(String metric, Double metric_value, Map<String, String> details) {
        UBTMobileAgent.getInstance().sendMetric(metric, metric_value, details);
    }

    /**
     * 带有订单ID的PV埋点
     *
     * @param orderId
     * @param pageId
     */
    public static void logPageWithOrderId(String orderId, String pageId, Map<String, Object> details) {

        // A null map is replaced so the order ID can be added; a non-null map is modified in place
        // and keeps the orderID key afterwards.
        if (details == null) {
            details = new HashMap<>();
        }
        details.put("orderID", orderId);

        logPageWithParams(pageId, details);
    }

    /**
     * 不带任何参数的PV埋点
     *
     * @param pageId
     */
    public static void logPage(String pageId) {
        logPageWithParams(pageId, null);
    }

    /**
     * PV埋点
     *
     * @param pageId     比如"107855"
     * @param pv_details PV事件的额外参数
     */
    public static void logPageWithParams(String pageId, Map<String, Object> pv_details) {

        logPageView(pageId, pv_details, null);
    }

    /**
     * PV埋点
     *
     * @param pageId
     * @param pv_details   PV事件的额外参数
     * @param other_params PV事件的其它额外参数
     */
    public static void logPageView(String pageId, Map<String, Object> pv_details,
                                   Map<String, String> other_params) {

        Tick.start("ActionLog_logPage");
        // Null or empty page IDs are ignored.
        if (pageId == null || pageId.length() == 0) {
            return;
        }
        Map<String, Object> newPvDetails;

        Tick.start("startPageView with PVAttributes");
        // Common attributes go into the PV details, while other_params is forwarded unchanged.
        newPvDetails = addCommonAttributes(pv_details);
        UBTMobileAgent.getInstance().startPageView(pageId, newPvDetails, other_params);
        Tick.end();
    }


    /**
     * 对URL的额外埋点（非H5 PageView）
     *
     * @param columns
     */
    public static void traceUrl(String columns, final Map<String, Object> details) {
        if (StringUtil.emptyOrNull(columns)) {
            return;
        }
        Map<String, Object> newTraceVars = addCommonAttributes(details);
        // The URL goes under the "url" key, which tells these apart from page-id remarking traces
        // sent under the same trace key.
        newTraceVars.put("url", columns);
        UBTMobileAgent.getInstance().trace("o_remarking", newTraceVars);
    }

    /**
     * native view 页面加载埋点
     */
    private static void logNativePageShow(String pageId, String className, long openTime,
                                          long loadTime, long appearTime) {

        // Times are in milliseconds, and each duration is measured from openTime and sent as
        // seconds: open 1000, load 2500 and appear 3000 give loadTime "1.5", pageAppearTime "2.0"
        // and a metric value of 1.5.
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageId", pageId);
        data.put("className", className);
        data.put("loadTime",
            new StringBuilder().append((loadTime - openTime) / 1000.0f).toString());
        data.put("pageAppearTime", new StringBuilder().append((appearTime - openTime) / 1000.0f)
            .toString());
        double value = (loadTime - openTime) / 1000.0;
        logMetric("o_native_page_show", value, data);
    }

    public static void traceEvent(final String key, final Object value_) {
        // Sends without extras.
        traceEventWithExtras(key, value_, null);
    }

    public static void traceEventWithExtras(final String key, final Object value_,
                                            final Map<String, String> extras) {
        Tick.start("trace");
        // The key, the value and any extras go straight to the agent's trace.
        UBTMobileAgent.getInstance().trace(key, value_, extras);
        Tick.end();
    }

    /**
     * 设置全局变量
     *
     * @param globalVars
     */
    public static void setGlobalVars2(Map<String, Object> globalVars) {
        UBTMobileAgent.getInstance().setGlobalVars(globalVars);
    }

    public static void initGlobalVars(Context context) {
        if (context == null) {
            return;
        }

        // The flag is set before the device info is gathered and sent.
        initialized = true;
        // 初始化全局变量
        HashMap<String, Object> deviceInfo = getDeviceInfo(context);
        UBTMobileAgent.getInstance().setGlobalVars(deviceInfo);
    }

    private static void showToast(final String message) {
        // Posts to the UI thread so that callers on any thread can raise the toast.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(message);
            }
        });
    }

    /**
     * Fills the given map, or a new one when it is null, and returns that same map; existing
     * entries under these key names are overwritten.
     */
    private static Map<String, Object> addCommonAttributes(final Map<String, Object> attributes) {
        Map<String, Object> newAttr = null;
        if (attributes == null) {
            newAttr = new HashMap<String, Object>();
        } else {
            newAttr = attributes;
        }
        Context context = FoundationContextHolder.getContext();
        newAttr.put("app_version", AppInfoUtil.getAppVersionName(context));
        newAttr.put("country_no", Locale.getDefault().getDisplayCountry());
        newAttr.put("country_language", Locale.getDefault().getDisplayLanguage());
        // Reads the Android ID directly from secure settings rather than through DeviceUtil as
        // getDeviceInfo does.
        newAttr.put("androidid",
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        newAttr.put("view_time",
            DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.getCurrentCalendar(), 2));
        newAttr.put("package", "ctrip.android.view");

        return newAttr;
    }

    /**
     * Adds the cached location: coordinates when known, then country, province and city; these
     * default to "Unknown" and are replaced by cached city data where present, using only the
     * first city entity.
     */
    private static HashMap<String, Object> addLocationAttributes(
        HashMap<String, Object> attributes) {
        final HashMap<String, Object> newAttr;
        if (attributes == null) {
            newAttr = new HashMap<>();
        } else {
            newAttr = attributes;
        }
        CTCoordinate2D location = CTLocationUtil.getCachedCoordinate();
        if (location != null) {
            newAttr.put("lat", location.latitude);
            newAttr.put("long", location.longitude);
        }
        newAttr.put("country", "Unknown");
        newAttr.put("province", "Unknown");
        newAttr.put("city", "Unknown");
        CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
        if (ctripCity != null) {
            if (ctripCity.CountryName != null) {
                newAttr.put("country", ctripCity.CountryName);
            }
            if (ctripCity.ProvinceName != null) {
                newAttr.put("province", ctripCity.ProvinceName);
            }
            if (ctripCity.CityEntities.size() > 0) {
                newAttr.put("city", ctripCity.CityEntities.get(0).CityName);
            }
        }
        CTCountryType countryType = CTLocationUtil.getCachedCountryType();
        // Domestic maps to 0, OVERSEA to 1 and every other type to 2.
        switch (countryType) {
            case Domestic:
                newAttr.put("countryType", 0);
                break;
            case OVERSEA:
                newAttr.put("countryType", 1);
                break;
            default:
                newAttr.put("countryType", 2);
        }
        CTHMTType htmType = CTLocationUtil.getCachedHMTType();
        // Runs after the city data, so a Hong Kong, Macau or Taiwan type overrides any country
        // name set above.
        switch (htmType) {
            case HONGKONG:
                newAttr.put("country", "中国香港");
                break;
            case MACAU:
                newAttr.put("country", "中国澳门");
                break;
            case TAIWAN:
                newAttr.put("country", "中国台湾");
                break;
            default:
                break;
        }
        return newAttr;
    }

    /**
     * Adds network type and carrier to the given map or a new one; these are the same two values
     * getDeviceInfo records.
     */
    private static HashMap<String, Object> addNetworkAttributes(HashMap<String, Object> attributes) {
        final HashMap<String, Object> newAttr;
        if (attributes == null) {
            newAttr = new HashMap<>();
        } else {
            newAttr = attributes;
        }
        newAttr.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        newAttr.put("carrier", NetworkStateUtil.getCarrierName());
        return newAttr;
    }

    public static Map<String, String> trackJsLog(String domain, Map data) {
        // Passes the domain and the raw map to the agent and returns its result unchanged.
        return UBTMobileAgent.getInstance().trackJSLog(domain, data);
    }
}
