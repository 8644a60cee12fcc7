/*
 * Turns crash and ANR tombstone files into JSON reports and posts them over HTTP from a dedicated
 * background thread. Callers get the singleton and then either call reportCrashDelay, which queues
 * a scan of every stored tombstone, or reportCrashNow, which cancels pending scans and reports one
 * file; a shared atomic flag also makes a running scan stop early. reportLocalCrashFile parses a
 * file into a string map, builds the crash text or ANR timing, the device info and the extras, and
 * passes the JSON text to uploadCrash. uploadCrash picks the endpoint by ANR or crash, records
 * request metrics, and deletes the tombstone only on a successful response or a deliberately
 * ignored crash, so failed files remain for the next scan. Each attempt yields a result map with a
 * numeric code that the handler logs as a trace event.
 */
package ctrip.android.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.apm.lib.util.EncodeUtils;
import com.ctrip.apm.lib.util.GZipUtil;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/**
 * Lazily created singleton; its constructor starts the looper thread that every report runs on, so
 * all parsing and uploading happen one message at a time.
 */
public class CrashReport {
    public static final String TAG = "CrashReport";

    /**
     * Ordinary crashes are posted here as plain JSON text inside the request body's key field.
     */
    private static final String UPLOAD_CRASH_URL = "https://api.report.example/restapi/soa2/11600/collectCrashV2.json";
    /**
     * ANR reports are posted here instead, with the payload gzipped and then Base64-encoded by
     * uploadCrash.
     */
    public static final String UPLOAD_BLOCK_URL = "https://api.report.example/restapi/soa2/11600/collectAnrMsg";
    /**
     * Used as the HTTP timeout and also copied into the metrics record, so both agree.
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Field names looked up in the map parsed from a tombstone; their values are copied into the
     * report JSON under the same or mapped names.
     */
    public static final String KEY_THREAD_STACK = "threadStack";
    public static final String KEY_PAGE_FLOW = "pageFlow";
    public static final String KEY_ACTIVITY_INFO = "activityInfo";
    public static final String KEY_APP_FOREGROUND_TIME = "appForegroundTime";
    public static final String KEY_DOZE_MODE = "dozeMode";
    public static final String KEY_DEVICE_INTERACTIVE = "deviceInteractive";
    public static final String KEY_SAVED_MODE = "powerSaveMode";
    public static final String KEY_ANR_DUMP_MINOR = "dumpANRMinor";
    public static final String KEY_EXTRA_DEVICE = "extraDeviceInfo";
    public static final String KEY_IS_FOREGROUND = "isForeground";
    public static final String KEY_CRASH_PAGE_INFO = "crashPageInfo";
    public static final String KEY_PAGE_CODE = "pageCode";
    public static final String KEY_CRASH_LOCAL_ID = "crashLocalId";
    public static final String KEY_SOURCE_ID = "sourceID";
    public static final String KEY_USED_ID = "uID";
    public static final String KEY_CRN_URL = "crnURL";
    public static final String KEY_HYBRID_URL = "hybridURL";

    /**
     * The map value under this key must itself contain the text allow_upload; otherwise
     * assembleExtraInfo adds noExtraInfoAdded = true.
     */
    public static final String KEY_MARK_UPLOAD_ALLOW = "allow_upload";

    /**
     * Preference key whose stored value becomes the clientCode when the tombstone has no usable
     * Client ID.
     */
    public static final String KEY_WITH_CLIENT_ID = "crash_report_with_clientid";

    private static final int MAX_ALIVE_TIME = 5 * 3600 * 1000;
    /**
     * Longest Java stack trace kept by assembleStacktraceInfo.
     */
    private static final int MAX_STACK_TRACE_LEN = 3000;

    private static final int MSG_REPORT_DELAY = 1;
    private static final int MSG_REPORT_NOW = 2;
    /**
     * Minimum gap in milliseconds between the last report activity and a directory scan.
     */
    private static final int MAX_DELAY_TIME = 5000;
    private static CrashReport sCrashReport;
    private Handler mBGTaskHandler = null;
    /**
     * Set by reportCrashNow on the caller's thread and cleared by the handler after that report;
     * while set, delayed scans are skipped and a running scan stops before its next file.
     */
    private volatile AtomicBoolean mReportCrashNow = new AtomicBoolean(false);

    private CrashReport() {

        // quit is overridden so queued report messages are dropped before the looper stops, and a
        // failing quit reports false instead of throwing.
        HandlerThread handlerThread = new HandlerThread("crash-report") {
            @Override
            public boolean quit() {
                if (mBGTaskHandler != null) {
                    mBGTaskHandler.removeMessages(MSG_REPORT_DELAY);
                    mBGTaskHandler.removeMessages(MSG_REPORT_NOW);
                }
                try {
                    return super.quit();
                } catch (Throwable e) {
                }
                return false;
            }
        };
        handlerThread.start();
        mBGTaskHandler = new Handler(handlerThread.getLooper()) {
            // Time of the last report activity; only read and written inside handleMessage on the
            // looper thread.
            private long mLastReportTime = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REPORT_NOW:
                        mLastReportTime = System.currentTimeMillis();


                        String reportFile = (String) msg.obj;
                        // A null file name becomes a null File, which reportLocalCrashFile answers
                        // with result code -1.
                        Map<String, Object> result = reportLocalCrashFile(reportFile == null ? null : new File(reportFile));
                        UBTLogUtil.logDevTrace("o_report_crash_status", result);

                        // Stamped again after the upload so the 5-second gap for scans is measured
                        // from when this report finished, which may be up to the 15-second timeout
                        // later.
                        mLastReportTime = System.currentTimeMillis();
                        // Clearing the flag lets later delayed scans run again.
                        mReportCrashNow.set(false);
                        break;
                    case MSG_REPORT_DELAY:
                        // 两次目录扫描至少间隔 MAX_DELAY_TIME，且立即上报进行中时跳过
                            long now = System.currentTimeMillis();
                            // Example: a report ends at t=10000; a scan message handled at t=14000
                            // is skipped (4000 ≤ 5000) and is not re-queued, while one at t=15001
                            // runs.
                            if (now - mLastReportTime > MAX_DELAY_TIME && !mReportCrashNow.get()) {
                                mLastReportTime = System.currentTimeMillis();
                                reportLocalCrashFileDir();
                                mLastReportTime = System.currentTimeMillis();
                            }
                        break;
                }
            }
        };
    }

    /**
     * Writes ANR fields straight into the top-level report object; block time and CPU ratio are
     * always sent as 0 and an empty string.
     */
    private void assembleANRInfo(JSONObject data, Map<String, String> crashInfoMap) {
        long startTime = 0, endTime = 0;
        try {
            String startTimeStr = crashInfoMap.get("Start time");
            String endTimeStr = crashInfoMap.get("Crash time");
            // Both times must parse with mTimeFormat, for example "2020-01-02T03:04:05.678+0800".
            // A parse failure leaves both at 0. A missing key is caught here as well.
            startTime = mTimeFormat.parse(startTimeStr).getTime();
            endTime = mTimeFormat.parse(endTimeStr).getTime();
        } catch (ParseException | NullPointerException e) {
        }
        data.put("timeStartMillis", startTime);
        data.put("timeEndMillis", endTime);
        data.put("crashSubType", "anr");
        data.put("blockTimeMillis", 0);
        data.put("blockThreadTimeMillis", 0);
        data.put("cpuRatio", "");
        // ANR reports take their stack text from the other threads section, not from java
        // stacktrace.
        String stackTrace = crashInfoMap.get("other threads");
        if (!TextUtils.isEmpty(stackTrace)) {
            data.put("stackTrace", stackTrace);
        } else {
            data.put("stackTrace", "[Failed to get Java stacktrace]\n");
        }
    }

    /**
     * Returns an empty object for a null or empty map; each device probe that can throw sits in
     * its own try block so one failure leaves the other fields in place.
     */
    private JSONObject assembleDeviceInfo(Context context, Map<String, String> crashInfoMap, boolean isAnr) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        if (crashInfoMap != null && !crashInfoMap.isEmpty()) {
            deviceInfo.put("buildId", crashInfoMap.get("ApkBuild ID"));
            deviceInfo.put("platform", "android");
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
            deviceInfo.put("androidPackage", crashInfoMap.get("App ID"));
            deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT);
            deviceInfo.put("deviceName", Build.MODEL);
            deviceInfo.put("deviceType", Build.MODEL);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            try {
                deviceInfo.put("lang", context.getResources().getConfiguration().locale.getLanguage());
            } catch (Throwable ignore) {
            }
            deviceInfo.put("mac", DeviceUtil.getMacAddress());
            deviceInfo.put("root", DeviceUtil.isRoot() + "");
            deviceInfo.put("carrier", NetworkStateUtil.getCarrierName());
            deviceInfo.put("screen", DeviceUtil.getScreenWidth() + "*" + DeviceUtil.getScreenHeight());
            deviceInfo.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
            deviceInfo.put("deviceId", AppInfoConfig.getDeviceId());
            try {
                String pname = crashInfoMap.get("pname");
                // Falls back to the running process name; isMainProcess is true only when that
                // name equals the package name, ignoring case.
                if (TextUtils.isEmpty(pname)) pname = DeviceUtil.getCurrentProcessName(context);
                deviceInfo.put("isMainProcess", StringUtil.equalsIgnoreCase(pname, AppInfoConfig.getPackageName()));
                deviceInfo.put("processName", pname);
            } catch (Throwable ignore) {
            }
            //sd卡
            try {
                long available = DeviceUtil.getSDAvailableSize();
                long total = DeviceUtil.getSDTotalSize();
                // Example: 2 GiB free of 8 GiB gives 0.25, sent as "2.0G(0.2500)" through
                // formatMemorySize.
                float percent = available / (float) total;
                deviceInfo.put("sdCard",
                        String.format("%s(%s)", formatMemorySize(available), String.format("%.4f", percent)));
            } catch (Exception e) {
            }
            //手机内存
            try {
                long available = DeviceUtil.getDiskAvailableSize();
                long total = DeviceUtil.getDiskTotalSize();
                float percent = available / (float) total;
                deviceInfo.put("disk",
                        String.format("%s(%s)", formatMemorySize(available), String.format("%.4f", percent)));
            } catch (Exception e) {
            }
            //RAM
            try {
                long available = DeviceUtil.getAvailableMemory();
                long total = DeviceUtil.getTotalMemorySize();
                float percent = available / (float) total;
                deviceInfo.put("memory",
                        String.format("%s(%s)", formatMemorySize(available), String.format("%.4f", percent)));
            } catch (Exception e) {
            }

            String uid = crashInfoMap.get(CrashReport.KEY_USED_ID);
            deviceInfo.put("uID", TextUtils.isEmpty(uid) ? "" : uid);
            String clientId = crashInfoMap.get("Client ID");
            // An empty Client ID, or one equal to the all-zero default string, is replaced by the
            // value saved under KEY_WITH_CLIENT_ID, which itself defaults to that same string.
            if (TextUtils.isEmpty(clientId) || "00000000000000000000".equals(clientId)) {
                clientId = SharedPreferenceUtil.getString(CrashReport.KEY_WITH_CLIENT_ID, "00000000000000000000");
            }
            deviceInfo.put("clientCode", clientId);
            deviceInfo.put("sourceID", crashInfoMap.get(CrashReport.KEY_SOURCE_ID));
            try {
                // If the package cannot be found, appVersionCode is simply left out of the object.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                deviceInfo.put("appVersionCode", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
            deviceInfo.put("appVersion", crashInfoMap.get("App version"));
            deviceInfo.put("cpu_abi", Build.CPU_ABI);
            deviceInfo.put("cpu_abi2", Build.CPU_ABI2);
            deviceInfo.put("rom", Build.BRAND);

            // The extra device JSON is merged last, so any of its keys overwrites a field set
            // above with the same name; empty keys are skipped and a parse failure drops the whole
            // extra set.
            String extraDeviceInfoStr = crashInfoMap.get(CrashReport.KEY_EXTRA_DEVICE);
            if (!TextUtils.isEmpty(extraDeviceInfoStr)) {
                try {
                    JSONObject extraDeviceInfo = JSON.parseObject(extraDeviceInfoStr);
                    Set<String> keys = extraDeviceInfo.keySet();
                    for (String key : keys) {
                        if (!TextUtils.isEmpty(key)) {
                            deviceInfo.put(key, extraDeviceInfo.get(key));
                        }
                    }
                } catch (Throwable ignore) {
                }
            }

            if (!Env.isProductEnv()) {
                LogUtil.e(TAG, "DeviceInfo:\n" + deviceInfo.toJSONString());
            }
            // ANR reports nest the extras here under deviceInfo.extras, while other crashes get
            // them as the top-level ext object in reportLocalCrashFile.
            if (isAnr) {
                try {
                    deviceInfo.put("extras", assembleExtraInfo(context, crashInfoMap, isAnr));
                } catch (JSONException ignore) {
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Collects page flow, page and URL context, power state, native registers and stack, memory
     * info, process and thread name, alive time and the local crash id; a null or empty map yields
     * an empty object.
     */
    private JSONObject assembleExtraInfo(Context context, Map<String, String> crashInfoMap, boolean isAnr) throws JSONException {
        JSONObject extras = new JSONObject();
        if (crashInfoMap != null && !crashInfoMap.isEmpty()) {
            String pageFlowJson = crashInfoMap.get(KEY_PAGE_FLOW);
            if (!TextUtils.isEmpty(pageFlowJson)) {
                try {
                    // Page flow must parse as a JSON array; on failure the field is omitted rather
                    // than sent as raw text.
                    JSONArray pageFlowList = JSON.parseArray(pageFlowJson);
                    extras.put(KEY_PAGE_FLOW, pageFlowList);
                } catch (Throwable ignore) {
                }
            }
            extras.put(CrashReport.KEY_CRASH_PAGE_INFO, crashInfoMap.get(CrashReport.KEY_CRASH_PAGE_INFO));
            extras.put(CrashReport.KEY_CRN_URL, crashInfoMap.get(CrashReport.KEY_CRN_URL));
            extras.put(CrashReport.KEY_HYBRID_URL, crashInfoMap.get(CrashReport.KEY_HYBRID_URL));
            extras.put(KEY_DOZE_MODE, crashInfoMap.get(KEY_DOZE_MODE));
            extras.put(KEY_SAVED_MODE, crashInfoMap.get(KEY_SAVED_MODE));
            extras.put(KEY_DEVICE_INTERACTIVE, crashInfoMap.get(KEY_DEVICE_INTERACTIVE));
            extras.put(KEY_APP_FOREGROUND_TIME, crashInfoMap.get(KEY_APP_FOREGROUND_TIME));
            String type = crashInfoMap.get("Crash type");
            // Registers and raw stack are only added for native crashes, and only when non-empty.
            if ("native".equals(type)) {
                String registers = crashInfoMap.get("registers");
                if (!TextUtils.isEmpty(registers)) {
                    extras.put("registers", registers);
                }
                String stack = crashInfoMap.get("stack");
                if (!TextUtils.isEmpty(stack)) {
                    extras.put("stack", stack);
                }
            }

            String memoryInfo = crashInfoMap.get("memory info");
            if (!TextUtils.isEmpty(memoryInfo)) {
                extras.put("memoryInfo", memoryInfo);
            }

            try {
                String pname = crashInfoMap.get("pname");
                String tname = crashInfoMap.get("tname");
                if (TextUtils.isEmpty(pname)) pname = DeviceUtil.getCurrentProcessName(context);
                // Example: pname "com.example.app" and tname " main " give "com.example.app:main";
                // a null thread name gives "com.example.app:unknown".
                extras.put("processName", pname + ":" + ((tname == null) ? "unknown" : tname.trim()));
            } catch (Throwable ignore) {
            }
            long startTime = 0, endTime = 0;
            try {
                String startTimeStr = crashInfoMap.get("AppStartTime");
                // Both values are epoch-style numbers; an empty or missing one counts as 0.
                startTime = TextUtils.isEmpty(startTimeStr) ? 0 : Long.parseLong(startTimeStr);
                String endTimeStr = crashInfoMap.get("AppCrashTime");
                endTime = TextUtils.isEmpty(endTimeStr) ? 0 : Long.parseLong(endTimeStr);
            } catch (NumberFormatException ignored) {
            }
            // Example: start 1000 and crash 4000 give 3000; if the crash value fails to parse it
            // stays 0 and the negative difference is clamped to 0.
            extras.put("aliveTime", Math.max(0, endTime - startTime));

            String crashLocalId = crashInfoMap.get(KEY_CRASH_LOCAL_ID);
            extras.put(KEY_CRASH_LOCAL_ID, crashLocalId == null ? "unknown" : crashLocalId);

            String uploadAllow = crashInfoMap.get(KEY_MARK_UPLOAD_ALLOW);
            boolean allowUpload = uploadAllow != null && uploadAllow.contains(KEY_MARK_UPLOAD_ALLOW);
            if (!allowUpload) {
                extras.put("noExtraInfoAdded", true);
            }
        }
        return extras;
    }

    /**
     * Builds the human-readable crash text: for native crashes a signal line, a pid/tid line, an
     * optional abort message, the backtrace and a java: label, then the Java trace for every crash
     * type.
     */
    private String assembleStacktraceInfo(Map<String, String> crashInfoMap) {
        StringBuilder sb = new StringBuilder();
        if (crashInfoMap != null && !crashInfoMap.isEmpty()) {
            String type = crashInfoMap.get("Crash type");
            if ("native".equals(type)) {
                // Native Crash
                sb.append("Native Crash:\n");

                String signal = crashInfoMap.get("signal");
                // When no signal was recorded a fixed SIGSEGV line with fault address 0x0 is
                // written so the header keeps its shape.
                if (!TextUtils.isEmpty(signal)) {
                    sb.append("signal ");
                    sb.append(signal);
                    sb.append(", code ");
                    sb.append(crashInfoMap.get("code"));
                    sb.append(", fault addr ");
                    sb.append(crashInfoMap.get("fault addr"));
                    sb.append("\n");
                } else
                    sb.append("signal ").append("11 (SIGSEGV)").append(", code ").append("1 (SEGV_MAPERR)").append(", fault addr ").append("0x0").append("\n");

                String pid = crashInfoMap.get("pid");
                // Missing pid falls back to fixed zero ids and unknown names; when pid exists, tid
                // and names are appended as-is, even if null.
                if (!TextUtils.isEmpty(pid)) {
                    sb.append("pid: ");
                    sb.append(crashInfoMap.get("pid"));
                    sb.append(", tid: ");
                    sb.append(crashInfoMap.get("tid"));
                    sb.append(", name: ");
                    sb.append(crashInfoMap.get("tname"));
                    sb.append(" >>> ");
                    sb.append(crashInfoMap.get("pname"));
                    sb.append(" <<<<\n");
                } else
                    sb.append("pid: ").append("00000").append(", tid: ").append("000000").append(", name: ").append("unknown")
                            .append("  >>> ").append("unknown").append(" <<<<\n");

                String abortMessage = crashInfoMap.get("Abort message");
                if (!TextUtils.isEmpty(abortMessage)) {
                    sb.append("Abort message");
                    sb.append(": ");
                    sb.append(abortMessage);
                    sb.append("\n");
                }
                String backTrace = crashInfoMap.get("backtrace");
                sb.append("backtrace");
                sb.append(":\n");
                if (!TextUtils.isEmpty(backTrace)) {
                    sb.append(backTrace);
                    sb.append("\n");
                } else
                    sb.append("[Failed to get Native stacktrace]").append("\n");
                sb.append("java:\n");
            }
            String javaStacktrace = crashInfoMap.get("java stacktrace");
            if (!TextUtils.isEmpty(javaStacktrace)) {
                // Example: a 3001-character trace is kept whole, while a 5000-character one is cut
                // to its first 3000 characters.
                if (javaStacktrace.length() > MAX_STACK_TRACE_LEN + 1) {
                    javaStacktrace = javaStacktrace.substring(0, MAX_STACK_TRACE_LEN);
                }
                sb.append(javaStacktrace);
                sb.append("\n");
            } else
                sb.append("[Failed to get Java stacktrace]").append("\n");
            String crash = sb.toString();
            if (!Env.isProductEnv()) {
                LogUtil.e(TAG, "CrashInfo:\n" + crash);
            }
            return crash;
        }
        // Reached only for a null or empty map, giving an empty string.
        return sb.toString();
    }

    /**
     * Builds the status map logged for every attempt; extraInfo is added only when non-null, such
     * as a response body or a stack trace.
     */
    private Map<String, Object> buildReportResultMap(int resultCode, String extraInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("resultCode", resultCode);
        if (extraInfo != null)
            map.put("extraInfo", extraInfo);
        return map;
    }

    /**
     * Example: null becomes "", and a 20000-character logcat is cut to its first 15000 characters.
     */
    private String filterBigString(String value) {
        if (value == null)
            return "";
        return value.length() > 15000 ? value.substring(0, 15000) : value;
    }

    /**
     * Converts bytes to mebibytes and switches to gibibytes at 1024; e.g. 536870912 gives "512.0M"
     * and 1610612736 gives "1.5G".
     */
    private static String formatMemorySize(long size) {
        float value = (size / 1024f / 1024f);
        if (value >= 1024) {
            return String.format("%.1fG", value / 1024);
        } else
            return String.format("%.1fM", value);
    }

    /**
     * The first call creates the instance and thereby starts the crash-report thread.
     */
    public static CrashReport getInstance() {
        if (sCrashReport == null) {
            synchronized (CrashReport.class) {
                if (sCrashReport == null)
                    sCrashReport = new CrashReport();
            }
        }
        return sCrashReport;
    }

    /**
     * Parses times like the one shown in assembleANRInfo; Z accepts offsets such as +0800.
     */
    private DateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.CHINA);

    /**
     * Returns -1 for a missing file, -2 when parsing yields nothing, -3 for a native crash with no
     * backtrace, and otherwise the result of uploadCrash.
     */
    private Map<String, Object> reportLocalCrashFile(File file) {
        if (file == null || !file.exists()) return buildReportResultMap(-1, null);

        Map<String, String> crashInfoMap = null;
        try {
            // Any parser failure is treated like an empty map and ends with code -2.
            crashInfoMap = TombstoneParser.parse(file.getAbsolutePath(), null);
        } catch (Throwable e) {
        }
        if (crashInfoMap == null || crashInfoMap.isEmpty())
            return buildReportResultMap(-2, null);

        // The ANR decision comes from TombstoneManager and selects both the payload shape and the
        // endpoint.
        boolean isAnr = TombstoneManager.isAnr(file);
        JSONObject data = new JSONObject();
        // step 1 编辑crash详细信息
        if (isAnr) {
            assembleANRInfo(data, crashInfoMap);
        } else {
            try {
                 data.put("crashInfo", assembleStacktraceInfo(crashInfoMap));
            } catch (JSONException ignore) {
            }
        }
        try {
            JSONObject deviceInfo = assembleDeviceInfo(FoundationContextHolder.context, crashInfoMap, isAnr);
            if (deviceInfo != null) {
                data.put("deviceInfo", deviceInfo);
            }
        } catch (JSONException ignore) {
        }

        // ANR reports skip this because their extras were already nested into deviceInfo.
        if (!isAnr) {
            try {
                JSONObject extraInfo = assembleExtraInfo(FoundationContextHolder.context, crashInfoMap, isAnr);
                if (extraInfo != null) {
                    data.put("ext", extraInfo);
                }
            } catch (Throwable ignore) {
            }
        }

        // step 2 编辑crash基本信息
        try {
            boolean isNative = "native".equals(crashInfoMap.get("Crash type"));
            // Returns before uploadCrash, so this path leaves the tombstone file in place.
            if (isNative && TextUtils.isEmpty(crashInfoMap.get("backtrace"))) {
                LogUtil.e(TAG, "Can't report crash infomation, no backtrace in crash content.");
                return buildReportResultMap(-3, null);
            }

            data.put("crashSubType", isNative ? "native" : "java");

            String isForeground = crashInfoMap.get(KEY_IS_FOREGROUND);
            // A missing flag counts as foreground; otherwise the value must contain true.
            data.put("isForeground", isForeground == null || isForeground.contains("true"));

            data.put("appId", CtripCrashManager.CRASH_APP_ID);
            long time = 0;
            try {
                String timeStr = crashInfoMap.get("Crash time");
                time = mTimeFormat.parse(timeStr).getTime();
            } catch (ParseException e) {
            }
            // A missing or unparsable crash time falls back to the current time.
            data.put("timestamp", time <= 0 ? System.currentTimeMillis() : time);
            data.put("thread", filterBigString(crashInfoMap.get(CrashReport.KEY_THREAD_STACK)));
            data.put("logcat", filterBigString(crashInfoMap.get("logcat")));
            data.put("activity", crashInfoMap.get(KEY_ACTIVITY_INFO));
            data.put("pageCode", crashInfoMap.get(CrashReport.KEY_PAGE_CODE));
        } catch (Throwable ignore) {
            LogUtil.eWithUBT("error when crash report", ignore);
        }

        // step 3 上报crash
        return uploadCrash(file, data.toString(), isAnr);
    }

    /**
     * Reports each stored tombstone in turn; checking the flag before each file lets a pending
     * reportCrashNow run after at most one more upload.
     */
    private void reportLocalCrashFileDir() {
        File[] tombStoneFiles = TombstoneManager.getAllTombstones();
        if (tombStoneFiles != null && tombStoneFiles.length != 0) {
            for (File file : tombStoneFiles) {
                if (mReportCrashNow.get()) break;
                Map<String, Object> result = reportLocalCrashFile(file);
                UBTLogUtil.logDevTrace("o_report_crash_status", result);
            }
        }
    }

    /**
     * The path argument carries the serialized report JSON, not a file path; the file argument is
     * only used for deletion.
     */
    private Map<String, Object> uploadCrash(File file, String path, boolean isANR) {
        if (TextUtils.isEmpty(path)) {
            return buildReportResultMap(-4, null);
        }
        // 推送服务未及时调用 startForeground 引起的崩溃不上报，直接删除
        if (path.contains("Context.startForegroundService() did not then call Service.startForeground()")
                && path.contains("ctrip.android.view/ctrip.android.pushsdk.PushService")) {
            // Both phrases are matched against the serialized report text, so they may come from
            // any field of it.
            Map<String, Object> logMap = new HashMap<>();
            logMap.put("ignoreCrash", path);
            UBTLogUtil.logDevTrace("o_crash_happend_ignore", logMap);
            TombstoneManager.deleteTombstone(file);
            return buildReportResultMap(-5, null);
        }

        JSONObject data = new JSONObject();
        try {
            byte[] gzipData = null;
            if (isANR) {
                // ANR payloads are UTF-8 bytes, gzipped, then Base64-encoded; crash payloads are
                // sent as the JSON string itself.
                gzipData = GZipUtil.compress(path.getBytes(StandardCharsets.UTF_8));
            }
            data.put("key", isANR ? EncodeUtils.base64Encode2String(gzipData) : path);
            data.put("crashAppId", CtripCrashManager.CRASH_APP_ID);
            data.put("head", SOABodyHeadHelper.buildRequestHeadForFastjson(null));
        } catch (Throwable ignore) {
            // Any failure while compressing or building the SOA head aborts with -6 before any
            // network call.
            return buildReportResultMap(-6, null);
        }

        // Captured before the request so the metrics record covers the whole call.
        long reportTime = System.currentTimeMillis();
        Response response = null;
        String responseBody = null;
        try {
            response = CtripHTTPClientV2.getInstance().syncPostWithTimeout(isANR ? UPLOAD_BLOCK_URL : UPLOAD_CRASH_URL,
                    data.toJSONString(),
                    DEFAULT_TIMEOUT);
            if (response != null) {
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
            }
        } catch (final Throwable e) {
            // If the exception came after a response was obtained, such as while reading the body,
            // processing continues with that response.
            if (response == null)
                return buildReportResultMap(-7, Log.getStackTraceString(e));
        }

        if (!Env.isProductEnv()) {
            try {
                LogUtil.e(TAG, "ReportCrash: " + response);
                LogUtil.e(TAG, "CrashReponse: " + responseBody);
            } catch (Throwable ignore) {
            }
        }

        // A metrics record mirroring the request just sent is built by hand, because the request
        // went through CtripHTTPClientV2 rather than CTHTTPClient.
        CTHTTPClient.RequestDetail metricsBeanV2 = new CTHTTPClient.RequestDetail();
        metricsBeanV2.url = isANR ? UPLOAD_BLOCK_URL : UPLOAD_CRASH_URL;
        metricsBeanV2.bodyBytes = data.toJSONString().getBytes();
        metricsBeanV2.method = CTHTTPRequest.HTTPMethod.POST;
        metricsBeanV2.timeout = DEFAULT_TIMEOUT;
        metricsBeanV2.needMetrics = false;
        metricsBeanV2.httpHeaders = HttpConfig.getCustomerHttpHeader();
        // -1 stands for no response at all.
        int statusCode = (response != null) ? response.code() : -1;

        CTHTTPResponse crashResponse = new CTHTTPResponse();
        crashResponse.statusCode = statusCode;
        if (response != null) {
            if(response.headers() != null) {
                Map<String,String> header = new HashMap<>();
                Map<String, List<String>> headerMultimap = response.headers().toMultimap();
                if(headerMultimap != null) {
                    for (Map.Entry<String, List<String>> entry : headerMultimap.entrySet()) {
                        // Multi-value headers are flattened, e.g. values a and b become "[a, b]";
                        // an empty list becomes the text null.
                        if (entry.getValue() == null || entry.getValue().isEmpty()) {
                            header.put(entry.getKey(), "null");
                        } else {
                            header.put(entry.getKey(), Arrays.toString(entry.getValue().toArray()));
                        }
                    }
                }
                crashResponse.headers =  header;
            }
            crashResponse.responseBean = responseBody;
            if (response.body() != null) {
                try {
                    // Any read error is ignored and leaves originData unset.
                    crashResponse.originData = response.body().bytes();
                } catch (IOException | IllegalStateException ignored) {
                }
            }
        }

        CTHTTPEventManager.logHTTPRequestMetrics(
                metricsBeanV2,
                crashResponse,
                statusCode,
                null, null, reportTime);

        // Only a successful HTTP status deletes the tombstone; otherwise code -8 is returned and
        // the file is retried on a later scan.
        if (response != null && response.isSuccessful()) {
            TombstoneManager.deleteTombstone(file);
            return buildReportResultMap(0, responseBody);
        }
        return buildReportResultMap(-8, responseBody);
    }

    /**
     * Queues a directory scan and returns whether the message was enqueued; the handler may still
     * skip it under the 5-second rule or while an immediate report is pending.
     */
    public synchronized boolean reportCrashDelay() {
        if (mBGTaskHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_REPORT_DELAY;
            return mBGTaskHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Sets the flag before removing queued scans and posting, so a scan already running stops
     * before its next file and the named file is reported next.
     */
    public synchronized boolean reportCrashNow(String crashFile) {
        if (mBGTaskHandler != null) {
            mReportCrashNow.set(true);
            mBGTaskHandler.removeMessages(MSG_REPORT_DELAY);
            Message msg = Message.obtain();
            msg.what = MSG_REPORT_NOW;
            msg.obj = crashFile;
            return mBGTaskHandler.sendMessage(msg);
        }
        return false;
    }

}
