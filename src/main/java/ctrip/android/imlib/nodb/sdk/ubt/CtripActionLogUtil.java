/*
 * Static wrapper around UBTMobileAgent that sets up the agent and forwards events, traces, metrics
 * and page views to it. initAppEnvironment finds out whether the current process is the
 * ":business" one, initialises the agent for the DEV or PRD environment, installs device and app
 * global variables, and then calls initDeltaMetric with the process's traffic byte counters before
 * sending them with sendDeltaMetric under the same metric names. Those byte counters are sent
 * again before every logPage call and by logHybridDataFlowWithTags. Most forwarding methods
 * discard exceptions; the page, data-flow and global-variable calls do not.
 */
package ctrip.android.imlib.nodb.sdk.ubt;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.nodb.sdk.utils.DeviceUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.android.imlib.nodb.sdk.utils.NetworkUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CtripActionLogUtil {
    private static final String AppID = "481001";
    /**
     * Lazily created singleton holder; every other member is static, so the instance carries no
     * state.
     */
    private static CtripActionLogUtil actionLogUtil = null;

    private CtripActionLogUtil() {

    }

    /**
     * A null map is replaced with a new one; otherwise the caller's map is changed in place and
     * returned with app, locale, device-id, time and package fields added.
     */
    private static Map<String, Object> appendRemarketingParams(
            Map<String, Object> bizType) {
        if (bizType == null)
            bizType = new HashMap<String, Object>();
        Context ctOfApp = BaseContextUtil.getApplicationContext();

        bizType.put("app_version", IMSDKConfig.currentHttpVersion());

        // getDisplayCountry and getDisplayLanguage return human-readable names in the default
        // locale, not codes.
        bizType.put("country_no", Locale.getDefault().getDisplayCountry());
        bizType.put("country_language", Locale.getDefault().getDisplayLanguage());
        bizType.put("androidid", Settings.Secure.getString(
                ctOfApp.getContentResolver(), Settings.Secure.ANDROID_ID));
        bizType.put("view_time", getCalendarStrBySimpleDateFormat());
        bizType.put("package", ctOfApp.getPackageName());

        return bizType;
    }

    public static void freeUBTEnv() {
        // Tells the agent the app is terminating.
        UBTMobileAgent.getInstance().appTerminated();
    }

    /**
     * Builds the global variables set by setUBTInitEnv; the emulator keys are present only when
     * DeviceUtil reports an emulator.
     */
    public static HashMap<String, Object> getAppStatusInfo(Context ctOfApp,
                                                           String uid) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        // This timestamp uses the default locale and device time zone, unlike
        // getCalendarStrBySimpleDateFormat, which fixes the zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date(ChatDateUtil
                .getCurrentCalendar().getTimeInMillis()));
        map.put("logtime", date);
        map.put("systemCode", IMSDKConfig.currentSystemCode());
        map.put("UID", uid);
        map.put("appVersion", IMSDKConfig.getChatAppVersion());
        map.put("os", "Android");
        map.put("osVersion", android.os.Build.VERSION.RELEASE);
        map.put("deviceType", Build.MODEL);
        map.put("deviceName", Build.USER);
        map.put("imsi", DeviceUtil.getTelePhoneIMSI());
        map.put("androidID", DeviceUtil.getAndroidID());
        if (DeviceUtil.isEmulator()) {
            map.put("isEmulator", true);
            map.put("emulatorInfo", DeviceUtil.getEmulatorInfo());
        }
        map.put("networkType", NetworkUtil.getNetworkClassByType(ctOfApp));
        return map;
    }

    /**
     * Formats the current instant in Asia/Shanghai whatever the device zone is, e.g. 00:30 UTC
     * comes out as 08:30.
     */
    public static String getCalendarStrBySimpleDateFormat() {
        String calendarStr = null;
        Calendar calendar = null;
        SimpleDateFormat simpleDateFormat = null;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));

        if (calendar != null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            calendarStr = simpleDateFormat.format(calendar.getTime());
        }
        return calendarStr;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized CtripActionLogUtil getInstance() {
        if (actionLogUtil == null) {
            actionLogUtil = new CtripActionLogUtil();
        }
        return actionLogUtil;
    }

    /**
     * TrafficStats.UNSUPPORTED is mapped to 0 so callers get a byte count and never the sentinel.
     */
    private static long getReceivedBytes() {
        int uid = android.os.Process.myUid();
        long val = TrafficStats.getUidRxBytes(uid);
        if (val == TrafficStats.UNSUPPORTED) {
            return 0L;
        } else {
            return val;
        }
    }

    /**
     * Same handling as getReceivedBytes, for transmitted bytes.
     */
    private static long getSentBytes() {
        int uid = android.os.Process.myUid();
        long val = TrafficStats.getUidTxBytes(uid);
        if (val == TrafficStats.UNSUPPORTED) {
            return 0L;
        } else {
            return val;
        }
    }

    public static void initAppEnvironment(Context app, String clientID,
                                          String uid, boolean debug) {

        LogUtils.d("initAppEnvironment", "clientID = " + clientID + ", uid = " + uid);

        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager am = ((ActivityManager) app.getSystemService("activity"));
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        String curProcess = "";
        // The loop keeps the name of the last entry whose pid matches; with no list or no match,
        // curProcess stays "" and isBusiness is false.
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    curProcess = info.processName;
                }
            }
        }
        // UBT is told whether it runs in the ":business" sub-process
        String busProcess = app.getPackageName() + ":business";
        boolean isBusiness = curProcess.equals(busProcess);
        // debug selects the DEV or PRD environment and also turns on the agent's debug logging.
        if (debug) {
            UBTMobileAgent.getInstance().init(app, IMSDKConfig.getChatAppID(), clientID,
                    isBusiness, Environment.DEV);
        } else {
            UBTMobileAgent.getInstance().init(app, IMSDKConfig.getChatAppID(), clientID,
                    isBusiness, Environment.PRD);
        }
        UBTInitiator.getInstance().setNeedDebugLog(debug);
        // Global variables are set only after the agent has been initialised.
        setUBTInitEnv(app, uid);

        // The baseline is registered first, then the current counters are sent at once.
        initNativeDataFlow();
        logNativeDataFlow();
    }

    /**
     * Registers the process's current byte counters with initDeltaMetric under the metric names
     * that later sends reuse.
     */
    private static void initNativeDataFlow() {

        long receiveBytes = getReceivedBytes();
        long sentBytes = getSentBytes();

        UBTMobileAgent.getInstance().initDeltaMetric(
                "fx.ubt.mobile.pv.receivedBytes", receiveBytes);
        UBTMobileAgent.getInstance().initDeltaMetric(
                "fx.ubt.mobile.pv.sentBytes", sentBytes);

    }

    /**
     * Sends the event with no extra fields.
     */
    public static void logCode(String logCode) {
        logCode(logCode, null);
    }

    public static void logDevTrace(String traceName, Map<String, ?> dataMap) {
        try {
            UBTLogUtil.logDevTrace(traceName, dataMap);
        } catch (Exception e) {

        }

    }

    /**
     * Like logNativeDataFlow, but the caller's tags go with both metrics.
     */
    public static void logHybridDataFlowWithTags(HashMap<String, String> tag) {
        long receiveBytes = getReceivedBytes();
        long sentBytes = getSentBytes();

        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes",
                receiveBytes, tag);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes",
                sentBytes, tag);
    }

    /**
     * Sends a metric value with tags; any exception is swallowed.
     */
    public static void logMetrics(String momitorName, Double value,
                                  Map<String, String> tags) {
        try {
            UBTMobileAgent.getInstance().sendMetric(momitorName, value, tags);
        } catch (Exception e) {

        }

    }

    public static void logMonitor(String momitorName, double value,
                                  Map<String, String> tags) {
        try {
            UBTMobileAgent.getInstance().trackMonitor(momitorName, value, tags);
        } catch (Exception e) {

        }

    }

    /**
     * Sends current counters with no tags; also runs before each valid logPage.
     */
    public static void logNativeDataFlow() {

        long receiveBytes = getReceivedBytes();
        long sentBytes = getSentBytes();

        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes",
                receiveBytes, null);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes",
                sentBytes, null);

    }

    /**
     * Writes orderID into the caller's map, or into a new one if null; if page_id is empty,
     * logPage sends nothing.
     */
    public static void logOrder(String orderid, String page_id,
                                Map<String, Object> bizType) {
        if (bizType == null)
            bizType = new HashMap<String, Object>();

        bizType.put("orderID", orderid);
        logPage(page_id, bizType);
    }

    public static void logPage(String page_id) {
        logPage(page_id, null);
    }

    /**
     * extension is passed unchanged; callers here pass JSON strings or a Long.
     */
    public static void logTrace(String traceName, Object extension) {
        try {
            UBTMobileAgent.getInstance().trace(traceName, extension);
        } catch (Exception e) {

        }

    }

    /**
     * No try/catch, so agent failures reach the caller.
     */
    public static void setEnvironmentWithParams(Map<String, Object> params) {
        UBTMobileAgent.getInstance().setGlobalVars(params);
    }

    /**
     * A null context skips setup silently and no global variables are set.
     */
    public static void setUBTInitEnv(Context ctOfApp, String uid) {
        if (ctOfApp == null) {
            return;
        }
        HashMap<String, Object> map = getAppStatusInfo(ctOfApp, uid);
        UBTMobileAgent.getInstance().setGlobalVars(map);
    }

    /**
     * Every code is sent as a "control"/"click" event, with appendKey as its extra data, which may
     * be null.
     */
    public static void logCode(String logCode, Map<String, Object> appendKey) {
        try {
            UBTMobileAgent.getInstance().sendEvent(logCode, "control", "click",
                    appendKey);
        } catch (Exception e) {
        }

    }

    /**
     * A null or empty page id sends nothing at all, not even data flow; otherwise traffic is
     * reported before the page view starts.
     */
    public static void logPage(String page_id, Map<String, Object> bizType) {
        if (page_id == null || page_id.length() == 0)
            return;

        logNativeDataFlow();
        Map<String, Object> bizTypeMap = appendRemarketingParams(bizType);


        UBTMobileAgent.getInstance().startPageView(page_id, bizTypeMap);
    }

}
