/*
 * Builds and sends metric logs for React Native pages. wrapLogString strips a work-directory
 * prefix from a log and caps its length. logCRNMetrics copies caller data, adds instance, package,
 * activity and page details, and hands it to UBTLogUtil.logMetric. reportLogcatInfo captures
 * recent logcat output on a background thread and sends it as one metric.
 * wrapInstancePerformanceStatistic unpacks a comma-separated performance string into the caller's
 * map. No state is kept between calls; each method reads what it needs from its arguments,
 * PackageUtil or CRNConfig at call time.
 */
package ctrip.android.reactnative.utils;

import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.crn.instance.CRNPageInfo;
import ctrip.crn.instance.JSExecutorType;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CRNLogUtil {

    public static final int kCRNErrorCodeReportFatal = -507;

    public static final String kCRNLogStartLoad = "o_crn_start_load";
    public static final String kCRNLogBindSuccess = "o_crn_bind_success";
    public static final String kCRNLogLoadSuccess = "o_crn_load_success";
    public static final String kCRNLogReloadInstance = "o_crn_load_reloaded";
    public static final String kCRNLeaveCRNPage = "o_crn_leave_crn_page";
    public static final String kCRNLogScriptRealFinish = "o_crn_load_script_finished";
    public static final String kCRNLogFatalError = "o_crn_fatal_error";
    public static final String kCRNLogSoftError = "o_crn_soft_error";
    public static final String kCRNLogBridgeDestroy = "o_crn_bridge_destroy";
    public static final String kCRNLogEmitMsgError= "o_crn_emit_msg_error";
    public static final String kCRNLogTypeNativeError = "native-fatal-error";
    public static final String kCRNLogTypeJSFatalError = "js-fatal-error";
    public static final String kCRNLogTypeLogError = "log-fatal-error";
    public static final String kCRNCommonLoadingError = "error-emit--505";
    public static final int kCRNCommonLoadingErrorCode = -505;
    public static final int kCRNErrorCodeLoadingTimeout = -508;
    public static final int kCRNErrorCodeIllegalParameters = -509;
    public static final int kCRNErrorCodeConfigError = -510;
    public static final String kMessageIllegalParameters = "illegal-parameters-error";
    public static final String kMessageLoadingTimeout = "display-timeout-error";
    public static final String kCRNLogTypeNotShowError = "o_crn_not_show_error";

    /**
     * Returns "" for null input. If the log starts with the absolute path that PackageUtil derives
     * from the log itself, that prefix is cut off: with a derived path "/w", the log
     * "/w/main.js:3" becomes "/main.js:3". The result is then cut to its first 512 characters. If
     * the path lookup throws, the log is returned as it stood at that point.
     */
    public static String wrapLogString(String log) {
        try {
            if (log == null) {
                return "";
            }
            // Both lookups get the same unmodified log, so the length that is cut matches the
            // prefix that was tested.
            if (log.startsWith(PackageUtil.getWebappWorkDirByPageUrl(log).getAbsolutePath())) {
                log = log.substring(PackageUtil.getWebappWorkDirByPageUrl(log).getAbsolutePath().length(), log.length());
            }
            if (log.length() > 512) {
                String newLog = log.substring(0, 512);
                return newLog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return log;
    }

    /**
     * Copies userInfo into a new map, so the caller's map is never changed, then takes one of two
     * branches. With instance info it adds package ids, state names, fatal counters, the runtime
     * and a bundle-version tag. Without instance info it adds ids looked up by productName and
     * sets nullInstance to "true". Both paths then add the activity fields and crnPageID, and send
     * key and value through UBTLogUtil.logMetric.
     */
    public static void logCRNMetrics(ReactInstanceManager reactInstanceManager, CRNPageInfo pageInfo, String key, Number value, HashMap<String, Object> userInfo) {

        HashMap<String, Object> wrappedUserInfo = new HashMap<>();
        if (userInfo != null) {
            wrappedUserInfo.putAll(userInfo);
        }

        // Any exception in this block is swallowed. Fields already put stay in the map, the rest
        // are skipped, and the metric is still sent.
        if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
            try {
                CRNInstanceInfo instanceInfo = reactInstanceManager.getCRNInstanceInfo();
                wrappedUserInfo.put("inUseCommonPkgId", instanceInfo.inUseCommonPkgId);
                wrappedUserInfo.put("inUsePkgId", instanceInfo.inUseProductPkgId);
                wrappedUserInfo.put("productName", instanceInfo.inUseProductName);
                // A null state is written as the string "null", so both state keys are always
                // present when this line runs.
                wrappedUserInfo.put("instanceState", instanceInfo.instanceState == null ? "null" : instanceInfo.instanceState.name);
                wrappedUserInfo.put("originalInstanceState", instanceInfo.originalInstanceStatus == null ? "null" : instanceInfo.originalInstanceStatus.name);
                wrappedUserInfo.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(instanceInfo.inUseProductName));
                wrappedUserInfo.put("instanceID", instanceInfo.instanceID);
                wrappedUserInfo.put("jsFatal", instanceInfo.countJSFatalError);
                wrappedUserInfo.put("nativeFatal", instanceInfo.countNativeFatalError);
                wrappedUserInfo.put("logFatal", instanceInfo.countLogFatalError);
                wrappedUserInfo.put("timeoutFatal", instanceInfo.countTimeoutError);
                wrappedUserInfo.put("jsRuntime", (instanceInfo.jsExecutorType != null) ? instanceInfo.jsExecutorType.name() : "NONE");
                //ABC测试渲染方式
                wrappedUserInfo.put("renderABType", CRNConfig.getContextConfig().renderABType());
                // _crn_pkg_version comes from two flags. A HERMES executor gives v6 in
                // combine-bundle mode and v4 otherwise. Any other executor gives v5 or v3. The key
                // is left out when there is no catalyst instance.
                if (reactInstanceManager.getCatalystInstance() != null) {
                    boolean isCombine = reactInstanceManager.getCatalystInstance().isCombineBundleMode();
                    if (instanceInfo.jsExecutorType == JSExecutorType.HERMES) {
                        wrappedUserInfo.put("_crn_pkg_version", isCombine ? "v6" : "v4");
                    } else {
                        wrappedUserInfo.put("_crn_pkg_version", isCombine ? "v5" : "v3");
                    }
                }

                String inUsePkg = PackageUtil.inUsePkgIdForProduct(instanceInfo.inUseProductName);
                // An empty id read from file is reported as "0" rather than left blank.
                wrappedUserInfo.put("inUsePkgIdFromFile", StringUtil.isEmpty(inUsePkg) ? "0" : inUsePkg);
                // putAll here overwrites any same-named key set above, including keys copied from
                // the caller's userInfo.
                wrappedUserInfo.putAll(UBTLogUtil.wrapErrorUserInfo(instanceInfo.inUseProductName, -1));
                //扩展信息
                do {
                    if (reactInstanceManager.getCRNInstanceInfo().extroInfo == null) {
                        break;
                    }
                    Map<String, Object> extroInfo = reactInstanceManager.getCRNInstanceInfo().extroInfo;
                    if (!extroInfo.containsKey("instanceFromPreLoad")) {
                        break;
                    }
                    wrappedUserInfo.put("instanceFromPreLoad", extroInfo.get("instanceFromPreLoad"));
                }while (false);

                //如果暂时获取不到crnPageID,就从CRN实例中取值
                if(pageInfo == null){
                    // Reassigning pageInfo makes the crnPageID added near the end fall back to the
                    // instance's page. In the no-instance branch pageInfo stays as passed, so a
                    // null means no crnPageID.
                    pageInfo = reactInstanceManager.getCRNInstanceInfo().crnPageInfo;
                }

                // Bu common 依赖信息,加上对应Bu Common的pkgid
                if (instanceInfo.buCommonDependenciesList != null) {
                    // Each dependency becomes one map: dependency "x" yields {pkgName=x,
                    // pkgId=in-use id of x}. The list keeps the order of buCommonDependenciesList.
                    List<Map<String,String>> buCommonList = new ArrayList<>();
                    for (String buCommon : instanceInfo.buCommonDependenciesList){
                        String buCommonPkg = PackageUtil.inUsePkgIdForProduct(buCommon);
                        Map<String, String> commonInfoMap = new HashMap<>();
                        commonInfoMap.put("pkgName", buCommon);
                        commonInfoMap.put("pkgId", buCommonPkg);
                        buCommonList.add(commonInfoMap);
                    }
                    wrappedUserInfo.put("inUseBuCommonInfo", buCommonList);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Reads productName from the caller's userInfo. If userInfo is null this line
                // throws, the catch prints the trace, and none of the fields below are set.
                String productName = (String) userInfo.get("productName");
                wrappedUserInfo.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(productName));
                wrappedUserInfo.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(productName));
                // inUsePkgId is fixed at "0" here because there is no instance to read it from.
                wrappedUserInfo.put("inUsePkgId", "0");
                wrappedUserInfo.put("inUseCommonPkgId", PackageUtil.inUsePkgIdForProduct("rn_common"));
                wrappedUserInfo.put("nullInstance", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Put after both branches, so it overrides any log_from the caller supplied.
        wrappedUserInfo.put("log_from", "crn");

        if (CRNConfig.getContextConfig().getCurrentActivity() != null) {
            // The activity is recorded through its string form via concatenation, or as "NULL"
            // when absent.
            wrappedUserInfo.put("currentActivity", "" + CRNConfig.getContextConfig().getCurrentActivity());
        } else {
            wrappedUserInfo.put("currentActivity", "NULL");
        }

        wrappedUserInfo.put("hasResumedActivity", CRNConfig.getContextConfig().hasResumedActivity());

        try {
            wrappedUserInfo.put("inAppCommonPkgId", PackageUtil.inAppFullPkgIdForProduct("rn_common"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pageInfo != null) {
            wrappedUserInfo.put("crnPageID", pageInfo.crnPageID);
        }
        UBTLogUtil.logMetric(key, value, wrappedUserInfo);
    }

    /**
     * Runs "logcat -d -v time -t 200", which dumps the last 200 buffered lines with timestamps and
     * exits. All output is read into one string with a newline after each line. The work happens
     * on a background thread, so the caller never blocks.
     */
    public static void reportLogcatInfo(final ReactInstanceManager reactInstanceManager) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> commandLine = new ArrayList<String>();
                    commandLine.add("logcat");
                    commandLine.add("-d");
                    commandLine.add("-v");
                    commandLine.add("time");
                    commandLine.add("-t");
                    commandLine.add("200");

                    Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                    String line;
                    StringBuilder log = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line);
                        log.append("\n");
                    }

                    // The instance id, product name and log text are added only when instance info
                    // exists. Otherwise o_crn_timeout_logcat is sent with an empty map. Any
                    // exception, including a failure to start the process, drops the metric
                    // silently.
                    Map<String, Object> wrappedUserInfo = new HashMap<>();

                    if (reactInstanceManager != null && reactInstanceManager.getCRNInstanceInfo() != null) {
                        wrappedUserInfo.put("instanceID", reactInstanceManager.getCRNInstanceInfo().instanceID);
                        wrappedUserInfo.put("productName", reactInstanceManager.getCRNInstanceInfo().inUseProductName);
                        wrappedUserInfo.put("log", log);
                    }

                    UBTLogUtil.logMetric("o_crn_timeout_logcat", 1, wrappedUserInfo);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Writes into the caller's map in place; a null manager or map is a no-op. Example:
     * "1000,12,34,5,1,0,0,m" sets requireEntryModuleTS to 1000 ms after the epoch, formatted in
     * the default zone. It sets getModuleCodeTime 12, evaluateJSTime 34 and moduleCount 5 as
     * integers. useCommonBiz "1", useEnsurePlan "0", loadErrorCode "0" and requireModuleId "m" are
     * stored as strings.
     */
    public static void wrapInstancePerformanceStatistic(ReactInstanceManager instanceManager, HashMap<String, Object> userInfo) {
        if (instanceManager == null || userInfo == null) {
            return;
        }

        try {
            String result = instanceManager.getPerformanceStatisticResult();
            if (!TextUtils.isEmpty(result)) {
                String[] params = result.split(",");
                // Fewer than eight fields leaves the map untouched; fields after the eighth are
                // ignored.
                if (params == null || params.length < 8) {
                    return;
                }
                //entryTS  getCodeTime  evalTime  jsbundleCount 是否使用commonBiz 是否使用封版 加载错误码 busource
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                // A bad timestamp skips only that key. The integer parses below share the outer
                // catch, so a non-numeric value stops there and keeps the keys already written.
                try {
                    userInfo.put("requireEntryModuleTS", format.format(new Date(Long.parseLong(params[0]))));
                } catch (Exception e) {
                }

                userInfo.put("getModuleCodeTime", Integer.parseInt(params[1]));
                userInfo.put("evaluateJSTime", Integer.parseInt(params[2]));
                userInfo.put("moduleCount", Integer.parseInt(params[3]));
                userInfo.put("useCommonBiz", params[4]);
                userInfo.put("useEnsurePlan", params[5]);
                userInfo.put("loadErrorCode", params[6]);
                userInfo.put("requireModuleId", params[7]);
            }
        } catch (Throwable e) {
        }
    }
}
