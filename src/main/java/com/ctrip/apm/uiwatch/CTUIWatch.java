/*
 * Measures how long each activity page takes to finish rendering and reports the result, with
 * memory use, as UBT metrics. LifecycleTimer drives onHostCreated, onHostResume, onHostStop and
 * onHostDestory, and callers can also use startWatch, customWatchEnd and customWatchStop. Each of
 * these resets or stamps a WatchEntry keyed by the activity's hash code and hands detection to
 * Watch. The callback that doLog builds, which init registers with Watch, turns the entry's
 * timestamps into parameters and queues a LogRenderSender that adds memory deltas before logging.
 * Failure counters for CRN pages live across pages so that repeated first-page failures can be
 * reported together.
 */
package com.ctrip.apm.uiwatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Build;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APM 计算单个activity 渲染完成时间
 */
public class CTUIWatch {

    /**
     * Static counts of first-page CRN failures, split by getCrnLoadStepInfo into framework and
     * business errors. doLog zeroes both when a CRN page succeeds or is not a first page.
     */
    private static int globalCRNCheckFailFrameworkErrorCount = 0;
    private static int globalCRNCheckFailBusinessErrorCount = 0;

    /**
     * A copy-on-write list, so notifyRenderCheck can iterate it while callbacks are added or
     * removed.
     */
    private List<WatchCallback> outWatchCallbacks = new CopyOnWriteArrayList<>();
    private CTUIWatchConfig watchConfig;
    /**
     * This is true until the remote config arrives. After that a config without an "enable" key
     * turns watching off, because init defaults that key to "false".
     */
    private boolean watchOpen = true;
    private boolean useContentPlan = true;
    private boolean useJSContent = true;
    /**
     * Length of the current streak of failed first CRN pages. When it reaches 2 or more, doLog
     * asks logCRNRenderCheckMultiTimes to consider a combined report.
     */
    private int globalCRNCheckFailCount = 0;
    /**
     * Set once the multi-failure metric is logged, so that the next streak reset also logs
     * o_crn_render_muti_fail_reset.
     */
    private boolean hasSendCRNRenderMutiFail = false;
    /**
     * Product names of the pages in the current failure streak, in the order they failed. A name
     * appears twice if that product failed twice.
     */
    private List<String> globalCRNCheckFailPackages = new ArrayList<>();

    /**
     * Returns false when watching is off or when Watch excludes the class name. Platform or
     * AndroidX fragments are watched only if they opt in. The fragment's own
     * CTUIWatchFragmentConfig decides first, then the hosting activity's, and otherwise the
     * fragment is not watched. Any other object, including null, is watched.
     */
    private boolean enable(Activity activity, Object object, String className) {
        if (!watchOpen) {
            return false;
        }
        if (Watch.getInstance().isExcludedUrl(className)) {
            return false;
        }
        if (object != null && (object instanceof Fragment || object instanceof androidx.fragment.app.Fragment)) {
            if (object instanceof CTUIWatchFragmentConfig) {
                return ((CTUIWatchFragmentConfig)object).enableFragmentWatch();
            }
            return activity instanceof CTUIWatchFragmentConfig && ((CTUIWatchFragmentConfig)activity).enableFragmentWatch();
        }
        return true;
    }

    /**
     * A non-positive number becomes an empty string, so callers can skip the key: 3 gives "3" and
     * 0 gives "".
     */
    private static String format(int number) {
        return number <= 0 ? "" : format("" + number);
    }

    /**
     * Infers the CRN package format from marker files next to the page path. The query and the
     * last path segment are removed, and the remaining directory is probed in order for v6, v5, v4
     * and v3 markers. An empty URL, a URL without a slash, or a directory with no marker yields
     * "v3". For example, "/data/pkg/index.html?x=1" first checks
     * "/data/pkg/rn_business.hbcbundle".
     */
    private static String getCRNPackageVersion(String url) {
        String CRN_V3BIZ_BUILDIN_VERSION = "v3";
        if (TextUtils.isEmpty(url)) {
            return CRN_V3BIZ_BUILDIN_VERSION;
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
            url.trim();
            if (TextUtils.isEmpty(url)) {
                return CRN_V3BIZ_BUILDIN_VERSION;
            }
        }
        if (!url.contains("/")) {
            return CRN_V3BIZ_BUILDIN_VERSION;
        }
        // Keeps everything before the last slash: "/data/pkg/index.html" becomes "/data/pkg".
        url = url.substring(0, url.lastIndexOf('/'));
        url.trim();
        if (TextUtils.isEmpty(url)) {
            return CRN_V3BIZ_BUILDIN_VERSION;
        }
        File file = new File(url + "/rn_business.hbcbundle");
        if (file.exists()) {
            return "v6";
        }
        file = new File(url + "/rn_business.jsbundle");
        if (file.exists()) {
            return "v5";
        }
        file = new File(url + "/_crn_config_v4");
        if (file.exists()) {
            return "v4";
        }
        file = new File(url + "/_crn_config_v3");
        return file.exists() ? "v3" : CRN_V3BIZ_BUILDIN_VERSION;
    }

    /**
     * Turns the last CRN load step reached into lastStep, failReason, failReasonCode and
     * errorType. errorType is "framework-error" unless the branch sets "business-error". Each
     * recognised step also increments exactly one of the two static counters, so it must run only
     * once per failed first page. A null or empty step returns null. An unknown step returns empty
     * reason fields with a framework error and counts nothing.
     */
    private static Map<String, String> getCrnLoadStepInfo(String step, WatchEntry entry) {
        if (TextUtils.isEmpty(step)) {
            return null;
        }
        String CRN_CREATE_VIEW = "crn_create_view";
        String CRN_PACKAGE_EXIST = "crn_package_exist";
        String CRN_START_LOAD = "crn_start_load";
        String CRN_REQUIRE_BU_PAGE = "crn_require_bu_page";
        String CRN_LOAD_FAIL = "crn_load_fail";
        String CRN_LOAD_SUCCESS = "crn_load_success";
        String CRN_PAGE_SHOW = "crn_page_show";
        String FRAMEWORK_ERROR = "framework-error";
        String lastStep = "";
        String errorType = FRAMEWORK_ERROR;
        String failReason = "";
        String failReasonCode = "";
        Map<String, String> errorInfo = new HashMap<>();
        // If the page failed at view creation, code 1002 is used when a new package had been
        // requested and 1001 otherwise.
        if (CRN_CREATE_VIEW.equals(step)) {
            if (entry != null && entry.isCrnIsRequestNewPkg()) {
                failReason = "get-newest-package-fail";
                failReasonCode = "1002";
            } else {
                failReason = "package-not-exist";
                failReasonCode = "1001";
            }
            globalCRNCheckFailFrameworkErrorCount++;
            lastStep = CRN_CREATE_VIEW;
        } else if (CRN_PACKAGE_EXIST.equals(step)) {
            globalCRNCheckFailFrameworkErrorCount++;
            failReason = "crn-get-instance-fail";
            failReasonCode = "2001";
            lastStep = CRN_PACKAGE_EXIST;
        } else if (CRN_START_LOAD.equals(step)) {
            // An instance state of "Error" means the JS failed to execute, which separates code
            // 3002 from 3001. The same test splits the later steps.
            if (entry != null && "Error".equals(entry.getCrnInstanceState())) {
                failReason = "js-code-execute-fail";
                failReasonCode = "3002";
            } else {
                failReason = "ToggleLoadModule-event-fail";
                failReasonCode = "3001";
            }
            globalCRNCheckFailFrameworkErrorCount++;
            lastStep = CRN_START_LOAD;
        } else if (CRN_REQUIRE_BU_PAGE.equals(step)) {
            if (entry != null && "Error".equals(entry.getCrnInstanceState())) {
                failReason = "js-code-execute-fail";
                failReasonCode = "4002";
            } else {
                failReason = "insert-root-subview-fail";
                failReasonCode = "4001";
            }
            globalCRNCheckFailFrameworkErrorCount++;
            lastStep = CRN_REQUIRE_BU_PAGE;
        } else if (CRN_LOAD_FAIL.equals(step)) {
            failReason = "js-code-execute-fail";
            failReasonCode = "5001";
            errorType = "business-error";
            globalCRNCheckFailBusinessErrorCount++;
            lastStep = CRN_LOAD_FAIL;
        } else if (CRN_LOAD_SUCCESS.equals(step)) {
            if (entry != null && "Error".equals(entry.getCrnInstanceState())) {
                failReason = "js-code-execute-fail";
                failReasonCode = "6001";
                errorType = "business-error";
                globalCRNCheckFailBusinessErrorCount++;
                lastStep = CRN_LOAD_SUCCESS;
            } else {
                failReason = "componentDidMount-execute-fail";
                failReasonCode = "6002";
                globalCRNCheckFailFrameworkErrorCount++;
                lastStep = CRN_LOAD_SUCCESS;
            }
        } else if (CRN_PAGE_SHOW.equals(step)) {
            if (entry != null && "Error".equals(entry.getCrnInstanceState())) {
                failReason = "js-code-execute-fail";
                failReasonCode = "7001";
                errorType = "business-error";
                globalCRNCheckFailBusinessErrorCount++;
                lastStep = CRN_PAGE_SHOW;
            } else if (entry != null && entry.getCrnFetchFailCount() > 0) {
                failReason = "network-request\u2013fail";
                failReasonCode = "7002";
                errorType = "business-error";
                globalCRNCheckFailBusinessErrorCount++;
                lastStep = CRN_PAGE_SHOW;
            } else {
                failReason = "framework-render-fail";
                failReasonCode = "7003";
                globalCRNCheckFailFrameworkErrorCount++;
                lastStep = CRN_PAGE_SHOW;
            }
        }
        errorInfo.put("lastStep", lastStep);
        errorInfo.put("failReason", failReason);
        errorInfo.put("failReasonCode", failReasonCode);
        errorInfo.put("errorType", errorType);
        // The fetch-failure count is attached only in the network-failure case, that is code 7002.
        if ("network-request\u2013fail".equals(failReason)) {
            errorInfo.put("crnFetchFailCount", String.valueOf(entry != null ? entry.getCrnFetchFailCount() : 0));
        }
        return errorInfo;
    }

    /**
     * Whole values lose their ".0": 2.0 gives "2" and 2.5 gives "2.5". Zero or negative values
     * give "".
     */
    private static String format(double number) {
        if (number <= 0.0) {
            return "";
        }
        int num = (int)number;
        if (num == number) {
            return format("" + num);
        }
        return format("" + number);
    }

    /**
     * String.valueOf turns null into "null". That string, along with the zero spellings, maps to
     * "". Any other input is returned untrimmed.
     */
    private static String format(String str) {
        str = String.valueOf(str);
        switch (str.trim()) {
            case "0":
            case "0.0":
            case "0.00":
            case "null":
                return "";
            default:
                return str;
        }
    }

    private static CTUIWatch ctuiWatch;

    /**
     * Lazily creates the single shared instance. LifecycleTimer receives it through init, and
     * onHostDestory's posted task reaches it here.
     */
    public static CTUIWatch getInstance() {
        if (ctuiWatch == null) {
            ctuiWatch = new CTUIWatch();
        }
        return ctuiWatch;
    }

    /**
     * Logs o_crn_render_muti_fail only for a timeout, or for the user leaving after more than 5 s,
     * and only when no text views were found. The metric value is the failure streak count. The
     * packages and both error-type counters are attached. The render time passed in is already
     * capped at 15 s by doLog.
     */
    private void logCRNRenderCheckMultiTimes(String errorMsg, double renderTime, int textviewCount) {
        if (("user-leave-page".equals(errorMsg) && renderTime > 5.0) || "check-time-out".equals(errorMsg)) {
            if (textviewCount < 1) {
                Map<String, String> errorInfo = new HashMap<>();
                errorInfo.put("errorCount", "" + globalCRNCheckFailCount);
                errorInfo.put("errorPackages", globalCRNCheckFailPackages.toString());
                errorInfo.put("frameworkErrorCount", "" + globalCRNCheckFailFrameworkErrorCount);
                errorInfo.put("businessErrorCount", "" + globalCRNCheckFailBusinessErrorCount);
                UBTLogUtil.logMetric("o_crn_render_muti_fail", globalCRNCheckFailCount, errorInfo);
                hasSendCRNRenderMutiFail = true;
            }
        }
    }

    /**
     * Notifies the entry's own watch event first, then every external callback in the order they
     * were registered.
     */
    private void notifyRenderCheck(double renderTime, final WatchEntry entry) {
        if (entry.getWatchEvent() != null) {
            entry.getWatchEvent().onCheckFinish(renderTime, entry);
        }
        for (WatchCallback callback : outWatchCallbacks) {
            callback.callback(entry);
        }
    }

    public void addOutWatchCallback(WatchCallback callback) {
        if (callback != null) {
            outWatchCallbacks.add(callback);
        }
    }

    /**
     * Ends the current watch the same way a user leaving the page does.
     */
    public void cancelWatch(Activity activity) {
        Watch.getInstance().onUserLeave(activity);
    }

    public void crnErrorCallback(Activity activity) {
        Watch.getInstance().onCrnLoadFail(activity);
    }

    /**
     * Ends a watch with the caller's verdict. It cancels the pending timeout, attaches the extra
     * parameters and records success or failure. A success clears the error type, so doLog reports
     * isSuccess as true. A null activity is ignored.
     */
    public void customWatchEnd(final Activity activity, boolean success, Map<String,String> extInfo){
        if (activity == null){
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        entry.cancelTimeout();
        entry.setExtParams(extInfo);
        entry.setSuccess(success);
        if (success){
            entry.setErrorType("");
        }
        Watch.getInstance().finishWatch(activity.hashCode());
    }

    /**
     * Adds isCustomStop=1 to the caller's map, or to a new map when none is given, and then
     * finishes the watch. Any pending LogRenderSender is then flushed at once.
     */
    public void customWatchStop(Activity activity,Map<String,String> extParams){
        if (activity == null){
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        if (extParams == null){
            extParams = new HashMap<>();
        }
        extParams.put("isCustomStop","1");
        entry.setExtParams(extParams);
        Watch.getInstance().finishWatch(activity.hashCode());
        if (entry.getLogRenderSender()!=null){
            entry.getLogRenderSender().send(true);
        }
    }

    /**
     * True only when the object opts out through CTUIWatchCustomInterface. onHostCreated passes
     * the result as startWatchActivity's second argument.
     */
    boolean disableAutoUIWatch(Object object) {
        return object != null && object instanceof CTUIWatchCustomInterface && !((CTUIWatchCustomInterface)object).enableAutoUIWatch();
    }

    /**
     * Wraps the page's callback in the callback that init gives to Watch. The page callback runs
     * first, and its exceptions are printed and swallowed. The entry is then turned into metric
     * parameters, handed to a new LogRenderSender, and announced through notifyRenderCheck.
     */
    public WatchCallback doLog(final WatchCallback callback) {
        return new WatchCallback() {
            final WatchCallback pageCallback = callback;

            @Override
            public void callback(final WatchEntry entry) {
                try {
                    if (pageCallback != null) {
                        pageCallback.callback(entry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean success = true;
                HashMap<String, String> params = new HashMap<>();
                // Each time is the entry's millisecond difference from start plus timeOffset,
                // converted to seconds. For example, start 1000, finish 3500 and offset 0 give
                // 2.5. A negative total stops both reporting and notification.
                double totalTime = (entry.getFinishTime() - entry.getStartTime() + entry.getTimeOffset()) / 1000.0;
                if (totalTime < 0) {
                    return;
                }

                double resumedTime = (entry.getResumedTime() - entry.getStartTime() + entry.getTimeOffset()) / 1000.0;
                // Values are capped at 15 s. A negative resumedTime formats to "" and is left out.
                if (resumedTime > 15.0f){
                    resumedTime = 15.0f;
                }
                if ( !TextUtils.isEmpty(format(resumedTime))) {
                    params.put("resumedTime",format(resumedTime));
                }

                if (totalTime > 15.0f){
                    totalTime = 15.0f;
                }
                if ( !TextUtils.isEmpty(format(totalTime))) {
                    params.put("totalTime",format(totalTime));
                }

                // -1 marks a draw time that was never recorded. startWatch resets both draw
                // timestamps to this value.
                double drawTime = (entry.getDrawTime() != -1) ? (entry.getDrawTime() - entry.getStartTime() + entry.getTimeOffset()) / 1000.0 : -1.0f;
                if (drawTime != -1.0f) {
                    params.put("drawTime",format(drawTime));
                }

                double postDrawTime = (entry.getPostAndDrawTime() != -1) ? (entry.getPostAndDrawTime() - entry.getStartTime() + entry.getTimeOffset()) / 1000.0 : -1.0f;
                if (postDrawTime != -1.0f) {
                    params.put("postDrawTime",format(postDrawTime));
                }

                // The counts go through format(int), so a zero count is stored as an empty string
                // rather than omitted.
                params.put("textViewCount",format(entry.getTextViewsCount()));
                params.put("directViewCount",format(entry.getDirectViewsCount()));
                // Extra parameters are merged after the counts and times, so they can override
                // those. The keys put below, such as className and url, in turn override them.
                if (entry.getExtParams() != null) {
                    params.putAll(entry.getExtParams());
                }

                String className = entry.getClassName();
                if ( !TextUtils.isEmpty(className)) {
                    params.put("className", className);
                }

                if ( !TextUtils.isEmpty(entry.getPageName())) {
                    params.put("pageName", entry.getPageName());
                }

                String url = entry.getUrl();
                if ( !TextUtils.isEmpty(url)) {
                    params.put("url", url);
                }

                String formatUrl = entry.getFormatUrl();
                if ( !TextUtils.isEmpty(formatUrl)) {
                    // Adds a leading slash unless the URL already starts with "/" or "http":
                    // "hotel/list" becomes "/hotel/list".
                    if (!formatUrl.startsWith("/") && !formatUrl.startsWith("http")) {
                        formatUrl = "/" + formatUrl;
                    }
                    params.put("formatUrl", formatUrl);
                }

                // A non-empty error type marks the check as failed and changes both the log line
                // and isSuccess.
                String errorMsg = entry.getErrorType();
                String pageType = entry.getPageType();
                if ( !TextUtils.isEmpty(errorMsg)) {
                    params.put("errorMsg", errorMsg);
                    params.put("isSuccess", "false");
                    success = false;
                    LogUtil.i("CTUIWatch", pageType + "\u9875\u9762\u8ba1\u7b97\u5931\u8d25\uff1a" + errorMsg);
                } else {
                    LogUtil.i("CTUIWatch", pageType + "\u9875\u9762\u8ba1\u7b97\u6210\u529f\uff1a" + (entry.getFinishTime() - entry.getStartTime() + entry.getTimeOffset())/1000.0f + "\uff0ctextViewCount:" + entry.getTextViewsCount() + ", directViews" + entry.getDirectViewsCount());
                    params.put("isSuccess", "true");
                }

                if (!TextUtils.isEmpty(entry.getExceptionPage())) {
                    params.put("exceptionPage", entry.getExceptionPage());
                }
                params.put("pageType",pageType);

                // The package load time is reported only for the first page, in seconds.
                if (entry.getPkgLoadTime() > 0 && entry.isFirstPage()) {
                    double pkgLoadTime = entry.getPkgLoadTime() / 1000.0;
                    params.put("pkgLoadTime", "" + pkgLoadTime);
                }
                // CRN pages get extra fields. An explicit business type takes precedence over the
                // file-probed package version.
                if ("CRN".equals(pageType)) {
                    params.put("initialPage",entry.getInitialPage());
                    params.put("isFirstPage",entry.isFirstPage() ? "1" : "0");
                    String version = !TextUtils.isEmpty(entry.getCRNLoadBusinessType()) ?
                            entry.getCRNLoadBusinessType() : getCRNPackageVersion(url);
                    params.put("_crn_pkg_version",version);
                    params.put("instanceState",entry.getCrnInstanceState());
                    params.put("instanceID",entry.getCrnInstanceID());
                    params.put("hasJSError", !"Error".equals(entry.getCrnInstanceState()) ? "0" : "1");
                    // A failed first page extends the streak and records its product. It also
                    // merges the step classification and, from the second failure on, may log the
                    // combined metric. Any other CRN result resets the streak and both counters.
                    // If the combined metric had been sent, a reset metric is logged first.
                    if (!success && entry.isFirstPage()) {
                        globalCRNCheckFailCount++;
                        if (!TextUtils.isEmpty(entry.getProductName())) {
                            globalCRNCheckFailPackages.add(entry.getProductName());
                        }
                        Map<String, String> errorInfo = getCrnLoadStepInfo(entry.getCrnLoadStep(), entry);
                        if (errorInfo != null) {
                            params.putAll(errorInfo);
                        }
                        if (globalCRNCheckFailCount >= 2) {
                            logCRNRenderCheckMultiTimes(errorMsg,totalTime,entry.getTextViewsCount());
                        }
                    } else {
                        if (hasSendCRNRenderMutiFail) {
                            hasSendCRNRenderMutiFail = false;
                            UBTLogUtil.logMetric("o_crn_render_muti_fail_reset", globalCRNCheckFailCount, null);
                        }
                        globalCRNCheckFailCount = 0;
                        globalCRNCheckFailFrameworkErrorCount = 0;
                        globalCRNCheckFailBusinessErrorCount = 0;
                        globalCRNCheckFailPackages.clear();
                    }
                    // Cleared after reporting, so later reports on this entry count as non-first.
                    // This report has already captured isFirstPage.
                    entry.setFirstPage(false);
                }
                params.put("isBackground",String.valueOf(entry.isBackground()));
                String productName = entry.getProductName();
                if (!TextUtils.isEmpty(productName)){
                    params.put("productName",productName);
                }
                int checkTimes = entry.getCheckTimes();
                if (checkTimes > 1) {
                    String ct = format(checkTimes);
                    if (!TextUtils.isEmpty(ct)) {
                        params.put("checkTimes", ct);
                    }
                }
                // Native pages reuse the capped totalTime. Other page types measure from
                // startRenderTime without the 15 s cap.
                double pageRenderTime = ("Native".equals(pageType) ? totalTime : (entry.getFinishTime()  - entry.getStartRenderTime() + entry.getTimeOffset()) / 1000.0);
                if ( !TextUtils.isEmpty(format(pageRenderTime))) {
                    params.put("pageRenderTime", format(pageRenderTime));
                }
                {
                    // These longs resolve to format(double), so a delay of 0 is stored as an empty
                    // string. Negative delays are left out.
                    long preRenderDelayMS = entry.getPreRenderDelayMs();
                    if (preRenderDelayMS >= 0){
                        params.put("preRenderDelayTime",format(preRenderDelayMS));
                    }
                    long realPreRenderDelay = entry.getRealPreRenderDelayMs();
                    if (realPreRenderDelay >= 0){
                        params.put("preRenderRealDelayTime",format(realPreRenderDelay));
                    }
                }

                // Any earlier sender is flushed at once before it is replaced, so its report is
                // not lost.
                if (entry.getLogRenderSender() != null) {
                    entry.getLogRenderSender().send(true);
                }
                entry.setLogRenderSender(new LogRenderSender(entry, totalTime, params));
                entry.getLogRenderSender().description = productName + ", " + className + ", " + errorMsg + "," + totalTime;
                // A failed check reports at once. A successful one waits 2 s before logging, and a
                // later flush can send it sooner.
                entry.getLogRenderSender().send(!success);

                notifyRenderCheck(totalTime,entry);
            }

            @Override
            public void startCheck() {
                try {
                    if (pageCallback != null) {
                        pageCallback.startCheck();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sets Watch's watching flag and the entry's active flag together. onHostResume, onHostStop
     * and onHostDestory skip inactive entries.
     */
    public void enableWatch(Activity activity, boolean enable) {
        Watch.getInstance().setWatching(activity.hashCode(), enable);
        Watch.getInstance().getEntry(activity.hashCode()).setActive(enable);
    }

    public JSONObject getH5Options(Activity activity) {
        return Watch.getInstance().getEntry(activity.hashCode()).getH5Options();
    }

    public String getPageType(Class<?> clazz) {
        return Watch.getInstance().getPageType(clazz);
    }

    /**
     * Returns null for a null activity. Otherwise it returns Watch's entry for the activity's hash
     * code.
     */
    public WatchEntry getWatchEntry(Activity activity){
        if ( activity == null){
            return null;
        }
        return Watch.getInstance().getEntry(activity.hashCode());
    }

    public void h5ErrorCallback(Activity activity) {
        Watch.getInstance().onH5LoadFail(activity);
    }

    /**
     * Must run before any lifecycle hook, because the hooks read watchConfig.ignoreNames. The
     * local config is applied at once, while the remote PageContentLoadCheck config updates the
     * flags and blacklist whenever its callback fires. It then installs doLog's wrapper as Watch's
     * callback and registers LifecycleTimer.
     */
    @SuppressLint("NewApi")
    public void init(Application app, CTUIWatchConfig config, final WatchCallback callback) {
        watchConfig = config;
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady(
                "PageContentLoadCheck",
                new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
                    @Override
                    public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                        if (ctripMobileConfigModel != null) {
                            JSONObject json = ctripMobileConfigModel.configJSON();
                            if (json != null) {
                                // Boolean.valueOf is true only for "true", ignoring case, so any
                                // other value disables that switch.
                                String enable = json.optString("enable","false");
                                String useContent = json.optString("useContent","true");
                                String useJsContent = json.optString("useJSContent", "true");
                                watchOpen = Boolean.valueOf(enable);
                                useContentPlan = Boolean.valueOf(useContent);
                                useJSContent = Boolean.valueOf(useJsContent);

                                // Remote blacklist entries are added as excluded URL keywords
                                // alongside the local blackList.
                                JSONArray jsonArray = json.optJSONArray("blackList");
                                HashSet<String> blackList = new HashSet<>();
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        blackList.add(jsonArray.optString(i));
                                    }
                                }
                                Watch.getInstance().addExcludedUrlKeywords(blackList);
                            }
                        }
                    }
                }, true);
        Watch.forceWatch = config.enabled;
        if (config.blackList != null) {
            Watch.getInstance().addExcludedUrlKeywords(config.blackList);
        }
        Watch.crnClasses = config.skipClasses;
        Watch.h5Classes = config.pageClasses;
        Watch.getInstance().setCallback(doLog(callback));
        app.registerActivityLifecycleCallbacks (new LifecycleTimer(this));
    }

    public boolean isWatchOpen() {
        return watchOpen;
    }

    /**
     * True when the object declines to replace the fragment watch already running. In that case
     * onHostCreated leaves the running watch alone.
     */
    boolean notCoverCurrentWatching(Object object) {
        return object != null && object instanceof CTUIWatchFragmentConfig && !((CTUIWatchFragmentConfig)object).coverWatchingFragment();
    }

    /**
     * Starts a fresh watch for a new host. It gates on enable, may cancel a running watch, checks
     * the ignore list, resets the entry and stamps the start time with a zero offset. It then
     * records baseline memory, takes edge insets from a CTUIWatchInfoProvider and starts Watch.
     */
    public void onHostCreated(final Activity activity, Object object, String className, boolean needCancelCurrent, boolean needCalculateParams) {
        boolean enable = enable(activity, object, className);
        if (!enable) {
            LogUtil.i("CTUIWatch", "Ignore 1 " + className);
            return;
        }
        // The cancel happens before the ignore-name check, so an ignored class still ends the
        // current watch.
        if (!notCoverCurrentWatching(object) && needCancelCurrent && Watch.isWatching(activity)) {
            cancelWatch(activity);
        }
        if (watchConfig.ignoreNames.contains(className)) {
            LogUtil.i("CTUIWatch", "Ignore 2 " + className);
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        // For activities that skip UI watch, the two pre-render delays are saved and restored
        // around the reset so they survive it.
        if (activity instanceof CTUIWatchSkipInterface && ((CTUIWatchSkipInterface)activity).needToSkipUIWatch()) {
            long preRenderDelayTime = entry.getPreRenderDelayMs();
            long realPreRenderDelayTime = entry.getRealPreRenderDelayMs();
            entry.reset(needCalculateParams);
            entry.setPreRenderDelayMs(preRenderDelayTime);
            entry.setRealPreRenderDelayMs(realPreRenderDelayTime);
        } else {
            entry.reset(needCalculateParams);
        }
        entry.setActive(true);
        entry.setStartTime(System.currentTimeMillis());
        entry.setTimeOffset(0L);
        entry.setClassName(className);
        recordCurrentMemory(entry);
        if (object != null && object instanceof CTUIWatchInfoProvider) {
            CTUIWatchInfoProvider provider = (CTUIWatchInfoProvider)object;
            entry.setEdgeIgnoreTop(provider.getWatchEdgeTopIgnore());
            entry.setEdgeIgnoreBottom(provider.getWatchEdgeBottomIgnore());
        }

        // On API 23 and below the start is posted through ThreadUtils instead of running directly.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    Watch.getInstance().startWatchActivity(activity, disableAutoUIWatch(activity), useContentPlan, true, useJSContent,null);
                }
            });
        } else {
            Watch.getInstance().startWatchActivity(activity, disableAutoUIWatch(activity), useContentPlan, true, useJSContent,null);
        }

    }

    /**
     * Marks the entry as background and flushes any pending report. For an active entry it then
     * posts user-leave handling followed by removal of the entry. Both run in one task, so the
     * leave handling still sees the entry.
     */
    public void onHostDestory(final Activity activity, Object object, String className) {
        boolean enable = enable(activity, object, className);
        if (!enable) {
            LogUtil.i("CTUIWatch", "Ignore onActivityDestroyed " + className);
            return;
        }
        if (watchConfig.ignoreNames.contains(className)) {
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        entry.setBackground(true);
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
        if ( !entry.isActive()) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Watch.getInstance().onUserLeave(activity);
                getInstance().recycleWatchEntry(activity);
            }
        });
    }

    /**
     * Records the resume time that doLog's resumedTime and the sender's firstRenderTime are based
     * on. Inactive entries are ignored.
     */
    public void onHostResume(Activity activity, Object object, String className) {
        boolean enable = enable(activity, object, className);
        if (!enable) {
            LogUtil.i("CTUIWatch", "Ignore onActivityResumed " + className);
            return;
        }
        if (watchConfig.ignoreNames.contains(className)) {
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        if ( !entry.isActive()) {
            return;
        }
        entry.setResumedTime(System.currentTimeMillis());
        Watch.getInstance().getEntry(activity.hashCode()).setBackground(false);
    }

    /**
     * LifecycleTimer calls this on pause. It behaves like onHostDestory but keeps the entry.
     */
    public void onHostStop(final Activity activity, Object object, String className) {
        boolean enable = enable(activity, object, className);
        if (!enable) {
            LogUtil.i("CTUIWatch", "Ignore onActivityDestroyed " + className);
            return;
        }
        if (watchConfig.ignoreNames.contains(className)) {
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        entry.setBackground(true);
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
        if ( !entry.isActive()) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Watch.getInstance().onUserLeave(activity);
            }
        });
    }

    /**
     * Stores the heap baselines that LogRenderSender subtracts from later readings. A new
     * LogRenderMemCollector is created only when the entry already holds one.
     */
    public void recordCurrentMemory(WatchEntry entry) {
        entry.setCurrentUsedMemForNativeHeap(DeviceUtil.getUsedNativeHeapMem());
        entry.setCurrentUsedMemForJavaHeap(DeviceUtil.getUsedJavaHeapMem());
        if (entry.getLogRenderMemCollector() != null) {
            entry.setLogRenderMemCollector(new LogRenderMemCollector(entry));
        }
    }

    void recycleWatchEntry(Activity activity) {
        Watch.getInstance().removeEntry(activity.hashCode());
    }

    public void removeOutWatchCallback(WatchCallback callback) {
        if (callback != null) {
            outWatchCallbacks.remove(callback);
        }
    }

    public void setExtPageUserInfo(Activity activity, Map<String, String> params) {
        Watch.getInstance().getEntry(activity.hashCode()).setExtParams(params);
    }

    public void setH5Options(Activity activity, JSONObject json) {
        Watch.getInstance().getEntry(activity.hashCode()).setH5Options(json);
    }

    public void setPageID(Activity activity, String pageId) {
        Watch.getInstance().getEntry(activity.hashCode()).setPageId(pageId);
    }

    public void setPageName(Activity activity, String pageName) {
        Watch.getInstance().getEntry(activity.hashCode()).setPageName(pageName);
    }

    public void setUIWatchJsProvider(WebviewWatchExecutor.UIWatchJSProvider provider) {
        WebviewWatchExecutor.getInstance().setJsProvider(provider);
    }


    public interface StartWatchCallback {
        public void startWatch();
    }

    /**
     * Starts a watch manually. It is ignored when watching is off, the activity is null or a watch
     * is already running. It flushes the previous report and clears the error type and check
     * count. It resets both draw timestamps to -1 and applies the edge insets and timeOffset,
     * which doLog adds to every time difference. It then posts startWatchActivity with force and
     * the callback.
     */
    public void startWatch(final Activity activity, final boolean force, long timeOffset, float edgeTop, float edgeBottom, final StartWatchCallback callback) {
        if ( !watchOpen) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (Watch.isWatching(activity)) {
            return;
        }
        WatchEntry entry = Watch.getInstance().getEntry(activity.hashCode());
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
        entry.setActive(true);
        entry.setErrorType("");
        entry.checkTimes = 0;
        entry.setStartTime(System.currentTimeMillis());
        entry.setTimeOffset(timeOffset);
        entry.setDrawTime(-1);
        entry.setPostAndDrawTime(-1);
        entry.setEdgeIgnoreTop(edgeTop);
        entry.setEdgeIgnoreBottom(edgeBottom);
        recordCurrentMemory(entry);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Watch.getInstance().startWatchActivity(activity, force, useContentPlan,false, useJSContent, callback);
            }
        });
    }

    /**
     * ignoreNames must not be null, because every lifecycle hook calls contains on it. blackList
     * may be null, which init checks for.
     */
    public static class CTUIWatchConfig {
        boolean enabled;
        Set<String> blackList;
        Set<String> ignoreNames;
        Set<Class> skipClasses;
        Set<Class> pageClasses;

        public CTUIWatchConfig(boolean enabled, Set<String> blackList, Set<Class> skipClasses, Set<Class> pageClasses, Set<String> ignoreNames) {
            this.enabled = enabled;
            this.blackList = blackList;
            this.skipClasses = skipClasses;
            this.pageClasses = pageClasses;
            this.ignoreNames = ignoreNames;
        }
    }

    /**
     * enabled starts false and blackList stays null unless it is set. The class sets start as
     * empty HashSets.
     */
    public static class CTUIWatchConfigBuilder {
        boolean enabled = false;
        HashSet<String> blackList;
        Set<Class> skipClasses = new HashSet<>();
        Set<Class> pageClasses = new HashSet<>();
        Set<String> ignoreNames = new HashSet<>();

        public CTUIWatchConfigBuilder addSkipClass(Class<?> clazz) {
            skipClasses.add(clazz);
            return this;
        }

        public CTUIWatchConfigBuilder addPageClass(Class<?> clazz) {
            pageClasses.add(clazz);
            return this;
        }

        public CTUIWatchConfigBuilder addIgnoreName(String name) {
            ignoreNames.add(name);
            return this;
        }

        public CTUIWatchConfig build() {
            return new CTUIWatchConfig(enabled, blackList, skipClasses, pageClasses, ignoreNames);
        }

        public CTUIWatchConfigBuilder setBlackList(HashSet<String> blackList) {
            this.blackList = blackList;
            return this;
        }

        public CTUIWatchConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    /**
     * Samples heap use every 500 ms until stopped. It raises the entry's Java and native baselines
     * to the highest values seen.
     */
    public static class LogRenderMemCollector {

        private Runnable sampleTask;
        private boolean stopped = false;

        public LogRenderMemCollector(final WatchEntry entry) {
            sampleTask = new Runnable() {
                @Override
                public void run() {
                    // This check covers a sample that was already dequeued when stop ran.
                    if (stopped) {
                        return;
                    }
                    long currentJavaMem = DeviceUtil.getUsedJavaHeapMem();
                    if (currentJavaMem > entry.getCurrentUsedMemForJavaHeap()) {
                        entry.setCurrentUsedMemForJavaHeap(currentJavaMem);
                    }
                    long currentNativeMem = DeviceUtil.getUsedNativeHeapMem();
                    if (currentNativeMem > entry.getCurrentUsedMemForNativeHeap()) {
                        entry.setCurrentUsedMemForNativeHeap(currentNativeMem);
                    }
                    LogUtil.e("UIWatch-END", entry.getClassName() + ":\u5f53\u524d java:" + DeviceUtil.getUsedJavaHeapMem() + ", native:" + DeviceUtil.getUsedNativeHeapMem());
                    ThreadUtils.postDelayed(sampleTask,500);
                }
            };
            ThreadUtils.postDelayed(sampleTask,500);
        }

        /**
         * Sets the flag and removes the queued sample, so no further samples run.
         */
        public void stop() {
            LogUtil.e("UIWatch-END", "\u7ed3\u675f");
            stopped = true;
            ThreadUtils.removeCallback(sampleTask);
            sampleTask = null;
        }
    }

    /**
     * Builds one o_page_render_check report per entry result. The sent flag makes every run after
     * the first a no-op.
     */
    public static class LogRenderSender {

        private boolean sent = false;
        public String description;
        double renderTime;
        Map<String, String> metrics;
        private Runnable reportTask;

        public LogRenderSender(final WatchEntry entry, final double renderTime, final Map<String, String> metrics) {
            this.renderTime = renderTime;
            this.metrics = metrics;
            reportTask = new Runnable() {
                @Override
                public void run() {
                    if ( !sent) {
                        if (entry.getLogRenderMemCollector() != null) {
                            entry.getLogRenderMemCollector().stop();
                        }
                        // Memory is converted from bytes to MB. For example, a current reading of
                        // 62914560 against a baseline of 52428800 gives 10.0.
                        float javaDeltaMem = (DeviceUtil.getUsedJavaHeapMem() - entry.getCurrentUsedMemForJavaHeap()) / 1024f / 1024f;
                        float nativeDeltaMem = (DeviceUtil.getUsedNativeHeapMem() - entry.getCurrentUsedMemForNativeHeap()) / 1024f / 1024f;
                        float beforeMem = (entry.getCurrentUsedMemForJavaHeap() + entry.getCurrentUsedMemForNativeHeap()) / 1024f / 1024f;
                        LogUtil.e("UIWatch-END", description + ",memJavaDelta:" + javaDeltaMem + ", memNativeDelta:" + nativeDeltaMem);
                        metrics.put("pageUsedMemory", "" + (javaDeltaMem + nativeDeltaMem));
                        metrics.put("pageInitMemory", "" + beforeMem);
                        metrics.put("pageInitJavaMemory", "" + (entry.getCurrentUsedMemForJavaHeap() /1024f / 1024f));
                        metrics.put("pageInitNativeMemory", "" + (entry.getCurrentUsedMemForNativeHeap() /1024f / 1024f));
                        metrics.put("pageUsedJavaHeapMemory", "" + javaDeltaMem);
                        metrics.put("pageUsedNativeHeapMemory", "" + nativeDeltaMem);
                        // firstRenderTime is the time from start to resume in seconds, without
                        // timeOffset. It keeps any value already present in the metrics, except on
                        // a first CRN page.
                        if (entry.getStartTime() > 0 && entry.getResumedTime() > 0){
                            double firstRenderTime = (entry.getResumedTime() - entry.getStartTime())  / 1000.0;
                            if (!metrics.containsKey("firstRenderTime") || ("1".equals(metrics.get("isFirstPage")) && "CRN".equals(entry.getPageType()))) {
                                metrics.put("firstRenderTime", "" + firstRenderTime);
                            }
                        }
                        if (!TextUtils.isEmpty(entry.getPageId())) {
                            metrics.put("pageId", entry.getPageId());
                        }
                        else{
                            // Without an explicit page id, the current UBT page's "page" value is
                            // used. A missing value formats to "".
                            Map<String,String> params = UBTMobileAgent.getInstance().getCurrentPage(true);
                            if (params != null) {
                                metrics.put("pageId", CTUIWatch.format(params.get("page")));
                            }
                        }
                        // The metrics are copied so that the H5 ContextType key goes only into the
                        // logged map.
                        Map<String, String> c = new HashMap<>();
                        c.putAll(metrics);
                        if ("H5".equals(entry.getPageType())) {
                            c.put("ContextType","ContextTypeSection");
                        }
                        UBTLogUtil.logMetric("o_page_render_check", renderTime, c);
                    }
                    sent = true;
                }
            };
        }

        /**
         * Removes any queued run, then runs the report now or after 2000 ms. Because the task
         * marks itself sent, only the first run logs anything.
         */
        public void send(boolean immediate) {
            if (reportTask != null) {
                ThreadUtils.removeCallback(reportTask);
            }
            if (immediate) {
                reportTask.run();
            } else {
                ThreadUtils.postDelayed(reportTask, 2000);
            }
        }
    }
}
