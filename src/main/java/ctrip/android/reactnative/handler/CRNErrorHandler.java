/*
 * Collects React Native errors from three sources and reports them: tagged log lines, exceptions
 * thrown in native module calls, and JS fatal or soft exceptions passed to the report listener.
 * Each source builds an info map and passes it through logRNErrorMessage into logError. logError
 * adds package ids, instance counters, memory size and recent UI operations, then sends metrics
 * and the UBT exception record. Two pieces of static state are shared. productErrorCache counts
 * errors per product and lets cleanWorkDirWhenJSErrorBoom delete a product's work directory.
 * sCRNLogErrorSaver keeps recent fatal log lines, which are attached to fatal reports. Outside
 * production, errors are also shown in a red box dialog.
 */
package ctrip.android.reactnative.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.JSException;
import com.facebook.react.devsupport.StackTraceHelper;
import com.facebook.react.devsupport.interfaces.StackFrame;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.util.LimitQueue;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.crn.error.CRNErrorReportListener;
import ctrip.crn.instance.JSExecutorType;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CRNErrorHandler {
    /**
     * Error count per product name, raised by increaseJSError and read by
     * cleanWorkDirWhenJSErrorBoom; a concurrent map because handlers update it from static entry
     * points.
     */
    private static Map<String, Integer> productErrorCache = new ConcurrentHashMap<>();

    private static final String kNativeErrorMsg = "NativeErrorMsg";
    /**
     * Cap on saved fatal log entries; putFatalErrorLog and getFatalErrorLog are synchronized on
     * the class to guard the list.
     */
    private static final int MAX_LOG_SIZE = 6;
    private static ArrayList<String> sCRNLogErrorSaver = new ArrayList<>(MAX_LOG_SIZE);

    /**
     * Deletes a product's work directory once it has two or more recorded errors. For example,
     * after increaseJSError("foo") runs twice the count is 2, so the next call deletes it. Empty
     * names and rn_common are never deleted here.
     */
    public static void cleanWorkDirWhenJSErrorBoom(String productName) {
        if (TextUtils.isEmpty(productName) || StringUtil.equalsIgnoreCase(productName, "rn_common")) {
            return;
        }
        Integer rnCommonCount = productErrorCache.get(productName);
        if (rnCommonCount != null && rnCommonCount >= 2) {
            PackageManager.deleteWorkDirForProductName(productName);
        }
    }

    /**
     * Uses the given fragment, or else the CRN fragment of the current activity; returns null when
     * neither exists.
     */
    private static ReactInstanceManager getCurrentReactInstanceManager(CRNBaseFragment fragment) {
        if (fragment == null) {
            Activity activity = CRNConfig.getContextConfig().getCurrentActivity();
            fragment = CRNBaseFragment.getCRNBaseFragment(activity);
        }
        if (fragment == null) {
            return null;
        }
        ReactInstanceManager manager = fragment.getReactInstanceManager();
        return manager;
    }

    public static CRNErrorReportListener getErrorReportListener() {
        return errorReportListener;
    }

    /**
     * Joins the saved entries, each followed by a newline; returns an empty string when nothing is
     * saved.
     */
    public synchronized static String getFatalErrorLog() {
        if (sCRNLogErrorSaver == null || sCRNLogErrorSaver.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String log : sCRNLogErrorSaver) {
            builder.append(log);
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Each call returns a new handler, with its own attached manager.
     */
    public static NativeModuleCallExceptionHandler getNativeExceptionHandler() {
        return new CRNNativeModuleCallExceptionHandler();
    }

    public static void handleFBLogError(String tag, String logMessage) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(logMessage)) {
            return;
        }
        // Tags are matched ignoring case. CRN_FATAL_ERROR maps to 1 and is also saved for fatal
        // reports; CRN_JS_ERROR_DETAIL maps to 2; every other tag returns below.
        int type = 0;//0 表示不关心的
        if ("CRN_FATAL_ERROR".equalsIgnoreCase(tag)) {
            type = 1;
            putFatalErrorLog(logMessage);
        } else if ("CRN_JS_ERROR_DETAIL".equalsIgnoreCase(tag)) {
            type = 2;
        }
        if (type <= 0) {
            return;
        }
        String prefix = "";
        // Outside production, a prefix is prepended that asks testers to record their steps and
        // the app environment; the wording differs for native and JS errors.
        if (!isProductEnv()) {
            if (type == 1) {
                prefix = "Native代码报错，无法继续执行，请记录相应操作和APP环境\n\n";
            } else {
                prefix = "JS代码执行报错，无法被JS运行环境Catch，请记录相应操作和APP环境\n\n";
            }
        }
        String fullMessage = prefix + logMessage;

        Exception exception = null;
        StackFrame[] stackFrames = null;
        // The message can carry a marker that separates the error text from a JS stack. For
        // "msgCRN_JS_ERROR_STACKat f", the exception text is "msg" and the frames are parsed from
        // "at f". If nothing precedes the marker, or split drops an empty trailing part so that
        // length is 1, the marker is removed and the whole text is used.
        if (fullMessage.contains("CRN_JS_ERROR_STACK")) {
            String[] parts = fullMessage.split("CRN_JS_ERROR_STACK");
            if (parts.length < 2 || TextUtils.isEmpty(parts[0])) {
                exception = new Exception(fullMessage.replace("CRN_JS_ERROR_STACK", ""));
            } else {
                exception = new Exception(parts[0]);
                stackFrames = StackTraceHelper.convertJsStackTrace(parts[1]);
            }
        } else {
            exception = new Exception(fullMessage);
        }
        // Uploads only in production or with xlg logging on.
        if (isProductEnv() || LogUtil.xlgEnabled()) {
            ReactInstanceManager manager = getCurrentReactInstanceManager(null);
            if (logMessage.startsWith("NativeViewHierarchyManager")) {
                // native guard 报错只打印，不上传报错日志
                LogUtil.e("CRN Error:" + logMessage);
            } else {
                if (manager != null && manager.getCRNInstanceInfo() != null) {
                    /** 统计日志致命错误次数*/
                    manager.getCRNInstanceInfo().countLogFatalError += 1;
                }
                // Passes the prefixed exception text with errorFrom "log-fatal-error". logError
                // treats only "js-fatal-error" as fatal, so this is reported as a soft,
                // non-promise error.
                logRNErrorMessage(manager, exception.getMessage(), null, "log-fatal-error", null, false);
            }
        }
        if (!isProductEnv()) {
            if (logMessage.contains("NativeViewHierarchyManager")) {
                // native guard 报错只打印，不弹红框
                LogUtil.e("CRN Error:" + logMessage);
            } else {
                // Shows the red box with the parsed JS frames, or null frames when the message had
                // no stack marker.
                CRNDebugTool.showRedBoxDialog(exception, stackFrames, false);
            }
        }
    }


    /**
     * Watches verbose tags for the common-bundle load markers; any other tag does nothing.
     * loadCommonSuc is final so the posted task can capture it.
     */
    public static void handleFBLogVerbose(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        final boolean loadCommonSuc;
        int resFlag = 0;
        if (tag.contains("___load_android_common___suc")) {
            resFlag = 1;
            loadCommonSuc = true;
        } else if (tag.contains("___load_android_common___fail")) {
            resFlag = -1;
            loadCommonSuc = false;
        } else {
            loadCommonSuc = false;
        }
        if (resFlag != 0) {
            // The manager lookup and the metric run inside the posted task; if no instance info
            // exists by then, nothing is logged.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    ReactInstanceManager manager = getCurrentReactInstanceManager(null);
                    if (manager == null || manager.getCRNInstanceInfo() == null)
                        return;
                    HashMap<String, Object> logInfo = new HashMap<>();
                    logInfo.put("loadCommonSuc", loadCommonSuc);
                    CRNLogUtil.logCRNMetrics(manager, null, "o_crn_load_script_finished", 1, logInfo);
                }
            });
        }
    }

    /**
     * Raises the product's count, starting from 0 when absent; empty names are ignored.
     */
    private static void increaseJSError(String productName) {
        if (TextUtils.isEmpty(productName)) {
            return;
        }
        int jsCount = 0;
        if (productErrorCache.containsKey(productName)) {
            jsCount = productErrorCache.get(productName);
        }
        jsCount++;
        productErrorCache.put(productName, jsCount);
    }

    /**
     * True only when both the MCD package check and the production env check hold.
     */
    private static boolean isProductEnv() {
        return ctrip.android.basebusiness.env.Package.isMCDPackage() && Env.isProductEnv();
    }


    /**
     * js 报错信息
     *
     * @param hashMap
     */
    public static void logError(ReactInstanceManager manager, String productName, HashMap<String, Object> hashMap, boolean isFatal, boolean isPromise) {
        // Uses Env.isProductEnv directly rather than isProductEnv(); outside production the error
        // is only printed.
        if (!Env.isProductEnv()) {
            LogUtil.e("CRN_Dev_Error",
                    "product:" + productName + ", info:" + hashMap.toString());
            return;
        }
        int jsCount = 0;
        int fatalCount = 0;
        if (manager != null) {
            hashMap.put("mngDestroyed", "" + manager.isReactInstanceDestroyed());
            if (manager.getCRNInstanceInfo() != null) {
                // When instance info exists, its product name replaces the argument and its
                // counters feed the cap below.
                productName = manager.getCRNInstanceInfo().inUseProductName;
                jsCount = manager.getCRNInstanceInfo().countJSFatalError;
                fatalCount = manager.getCRNInstanceInfo().countNativeFatalError;
            }
        }
        // 如果同一个instance,jsError 和 NativeError 超过门槛值，不需要再上传日志
        if (jsCount > 3 || fatalCount > 3) {
            // The counts can only exceed 3 when instance info exists. Listener reports raise
            // countJSFatalError after logging, so the first four pass; the fifth on the same
            // instance sees 4 and stops here.
            if (manager != null) {
                LogUtil.e("CRN instance:" + manager.getCRNInstanceInfo().instanceID + ", meet native error:" +
                        fatalCount + ", js error:" + jsCount + ", return!");
            }
            return;
        }
        // Package ids are added for the product. inUsePkgIdFromFile falls back to "0" when empty,
        // and inUsePkgId is "0" without instance info.
        if (!StringUtil.emptyOrNull(productName)) {
            String pkgID = PackageUtil.inUsePkgIdForProduct(productName);
            hashMap.put("productName", productName);
            hashMap.put("inUsePkgIdFromFile", StringUtil.isEmpty(pkgID) ? "0" : pkgID);
            hashMap.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(productName));
            if (manager == null || manager.getCRNInstanceInfo() == null) {
                hashMap.put("inUsePkgId", "0");
            } else {
                hashMap.put("inUsePkgId", manager.getCRNInstanceInfo().inUseProductPkgId);
            }
        }

        //增加打印组件queue操作日志
        if (!isPromise) {
            // Polls the UI operation queue until it returns null, joining entries with newlines.
            // Any exception, including one from a null manager or context, is caught and printed
            // so the report continues.
            try {
                UIManagerModule uiManagerModule = manager.getCurrentReactContext().getNativeModule(UIManagerModule.class);
                UIViewOperationQueue uiViewOperationQueue = uiManagerModule.getUIViewOperationQueue();
                LimitQueue limitQueue = uiViewOperationQueue.getLimitQueue();
                StringBuilder logStr = new StringBuilder();
                String log;
                while ((log = (String) limitQueue.poll()) != null) {
                    logStr.append(log);
                    logStr.append("\n");
                }
                LogUtil.e("CRN Log Error,", logStr.toString());
                hashMap.put("recentOperations", logStr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Common package ids are added to every report that gets this far, whatever the product.
        hashMap.put("inUseCommonPkgId", PackageUtil.inUsePkgIdForProduct("rn_common"));
        hashMap.put("inAppCommonPkgId", PackageUtil.inAppFullPkgIdForProduct("rn_common"));
        // Converts the total memory by dividing by 1024 three times; for example 4294967296 gives
        // 4.0.
        float totalSizeInGb = DeviceUtil.getTotalMemorySize() / 1024.0f / 1024.0f / 1024.0f;
        hashMap.put("memsize", totalSizeInGb);
        /** 增加实例任务统计信息 **/
        CRNLogUtil.wrapInstancePerformanceStatistic(manager, hashMap);
        // Passes the larger of the two counters, so jsCount 2 with fatalCount 1 passes 2.
        hashMap.putAll(UBTLogUtil.wrapErrorUserInfo(productName, Math.max(jsCount, fatalCount)));
        if (manager != null && manager.getCRNInstanceInfo() != null) {
            hashMap.put("instanceID", manager.getCRNInstanceInfo().instanceID);
            hashMap.put("jsRuntime", manager.getCRNInstanceInfo().jsExecutorType == null
                    ? "NONE" : manager.getCRNInstanceInfo().jsExecutorType.name());
            // 增加包版本信息
            CatalystInstance catalystInstance = manager.getCatalystInstance();
            // The version tag is v6 for Hermes with a combined bundle and v4 for Hermes without
            // one. Other runtimes get v5 when combined and v3 otherwise. No tag is added without a
            // catalyst instance.
            if (catalystInstance != null) {
                boolean isCombinedBundle = catalystInstance.isCombineBundleMode();
                if (manager.getCRNInstanceInfo().jsExecutorType == JSExecutorType.HERMES) {
                    hashMap.put("_crn_pkg_version", isCombinedBundle ? "v6" : "v4");
                } else {
                    hashMap.put("_crn_pkg_version", isCombinedBundle ? "v5" : "v3");
                }
            }
        }
        /** 离开页面后的报错单独上报*/
        if (manager != null && manager.getCRNInstanceInfo() != null
                && manager.getCRNInstanceInfo().extroInfo != null
                && !TextUtils.isEmpty((CharSequence) manager.getCRNInstanceInfo().extroInfo.get("leavePage"))) {
            // Errors from an instance whose extroInfo has a non-empty leavePage go to their own
            // metric and return. They skip the fatal or soft metric and the UBT exception record.
            LogUtil.e("CRN_Dev_Error-leavePage",
                    "product:" + manager.getCRNInstanceInfo().inUseProductName + ", info:" + hashMap.toString());
            UBTLogUtil.logMetric("o_crn_error_after_leave_page", 1, hashMap);
            return;
        }
        if (!isPromise) {
            // Saved fatal log lines are attached only to fatal, non-promise reports.
            if (isFatal && hashMap != null) {
                String fatalLog = getFatalErrorLog();
                if (!TextUtils.isEmpty(fatalLog)) {
                    hashMap.put("fatalErrorTrack", fatalLog);
                }
            }
            // Seconds since the instance entered its view; 2500 ms gives 2.5. It stays 0 without
            // instance info.
            float costTime = 0;
            if (manager != null && manager.getCRNInstanceInfo() != null)
                costTime = (System.currentTimeMillis() - manager.getCRNInstanceInfo().enterViewTime) / 1000f;
            CRNLogUtil.logCRNMetrics(manager, null, isFatal ? "o_crn_fatal_error" : "o_crn_soft_error", costTime, hashMap);
        } else {
            // Promise errors send no metric here; they are only tagged before the UBT record.
            hashMap.put("type", "crn-promise-error");
        }

        // Every report that passed the early returns ends here.
        UBTMobileAgent.getInstance().wrapReactJSException(hashMap);

    }

    /**
     * Builds the base map: message, errorFrom, and stack when it is non-empty. An empty message is
     * dropped. Without a manager it falls back to the current one.
     */
    private static void logRNErrorMessage(ReactInstanceManager manager, String errorMsg, ArrayList jsStack, String errorFrom, String productName, boolean isPromise) {
        if (TextUtils.isEmpty(errorMsg)) {
            return;
        }
        HashMap<String, Object> infoLog = new HashMap<>();
        if (jsStack != null && jsStack.size() > 0)
            infoLog.put("stack", jsStack);
        infoLog.put("message", errorMsg);
        infoLog.put("errorFrom", errorFrom);
        if (manager == null) {
            manager = getCurrentReactInstanceManager(null);
        }
        if (manager != null) {
            // With a manager, the name is cleared so that file logging and logError rely on the
            // manager's instance info rather than the caller's name.
            productName = null;//manager中的product name 会用于下面提取文件
        }
        PackageLogUtil.logFileInfoForErrorIfNeed(errorMsg, productName);
        // isFatal is true only when errorFrom equals "js-fatal-error", ignoring case.
        logError(manager, productName, infoLog, errorFrom != null && "js-fatal-error".equalsIgnoreCase(errorFrom), isPromise);
    }

    /**
     * Promise path: errorFrom is always "js-fatal-error" and isPromise is true, so logError sends
     * no metric and tags "crn-promise-error". A null converted stack becomes an empty list.
     */
    public static void logRNErrorMessageByJSStack(ReactInstanceManager manager, String errorMsg, ReadableArray jsStack) {
        ArrayList jsStackArray = ReactNativeJson.toArrayList(jsStack);
        if (jsStackArray == null) {
            jsStackArray = new ArrayList();
        }
        logRNErrorMessage(manager, errorMsg, jsStackArray, "js-fatal-error", productNameFromCRNJSCallStack(jsStack), true);
    }

    /**
     * 从jsStack中获取第一个不是rn_common的product name
     *
     * @param jsStack
     * @return
     */
    private static String productNameFromCRNJSCallStack(ReadableArray jsStack) {
        // Returns rn_common when the stack is null, or when no frame's file maps, through
        // CRNURL.getProductName, to another name. Frames from rn_common followed by one from "foo"
        // give "foo".
        String retProductName = "rn_common";
        if (jsStack == null) {
            return retProductName;
        }

        for (int i = 0; i < jsStack.size(); i++) {
            ReadableMap stackMap = jsStack.getMap(i);
            String jsFile = stackMap.getString("file");
            if (jsFile != null) {
                String curName = CRNURL.getProductName(jsFile);
                if (curName != null && !"rn_common".equalsIgnoreCase(curName)) {
                    retProductName = curName;
                    break;
                }
            }
        }
        return retProductName;
    }

    /**
     * Entries are formatted as "[time] [thread:id]: text". With six entries held, the one at index
     * 5 is removed before the append, so the list never exceeds six.
     */
    public synchronized static void putFatalErrorLog(String errorLog) {
        if (sCRNLogErrorSaver.size() >= MAX_LOG_SIZE) {
            sCRNLogErrorSaver.remove(MAX_LOG_SIZE - 1);
        }
        sCRNLogErrorSaver.add(String.format("[%s] [%s:%d]: %s",
                RNUtils.getCurrentTime(),
                Thread.currentThread().getName(),
                Thread.currentThread().getId(),
                errorLog));
    }

    /**
     * Handles exceptions from native module calls. A manager must be attached through
     * attachReactInstanceManager before errors are counted or routed to a fragment; the red box
     * does not depend on it.
     */
    private static class CRNNativeModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {

        ReactInstanceManager instanceManager;

        @Override
        public void attachReactInstanceManager(ReactInstanceManager manager) {
            this.instanceManager = manager;
        }

        @Override
        public void handleException(Exception e) {
            if (e != null) {
                // Raises the instance's native counter, which logError caps, and the product's
                // count in productErrorCache.
                if (instanceManager != null && instanceManager.getCRNInstanceInfo() != null) {
                    instanceManager.getCRNInstanceInfo().countNativeFatalError += 1;
                    increaseJSError(instanceManager.getCRNInstanceInfo().inUseProductName);
                }

                if (instanceManager != null && instanceManager.getCurrentActivity() != null) {
                    Activity activity = instanceManager.getCurrentActivity();
                    /** 错误信息中拼接完整的native堆栈*/
                    StringBuilder errorBuilderStack = new StringBuilder(e.toString());
                    for (StackTraceElement element : e.getStackTrace()) {
                        errorBuilderStack.append("\n\n");
                        errorBuilderStack.append(element.toString());
                    }

                    // JSException 额外拼接其中的JS堆栈
                    if (e instanceof JSException) {
                        errorBuilderStack.append("\n\n");
                        errorBuilderStack.append(((JSException) e).getStack());
                    }

                    boolean isHermes = instanceManager.getCRNInstanceInfo() != null
                            && instanceManager.getCRNInstanceInfo().jsExecutorType == JSExecutorType.HERMES;
                    // A CRNBaseActivity's fragment is used directly. For other activities the
                    // fragment is looked up and skipped when null.
                    if (activity instanceof CRNBaseActivity) {
                        CRNBaseFragment baseFragment = ((CRNBaseActivity) activity).getCRNBaseFragment();
                        baseFragment.invokeError(errorBuilderStack.toString(), "native-fatal-error", true, isHermes);
                    } else {
                        CRNBaseFragment baseFragment = CRNBaseFragment.getCRNBaseFragment(activity);
                        if (baseFragment != null) {
                            baseFragment.invokeError(errorBuilderStack.toString(), "native-fatal-error", true, isHermes);
                        }
                    }
                }

                // 非release包，或打开日志开关时弹红框
                if (!ctrip.android.basebusiness.env.Package.isMCDReleasePackage()
                        || LogUtil.xlgEnabled()
                        || LogUtil.toastLgEnable()) {
                    // Shown for non-release packages or when either log switch is on, even when no
                    // manager is attached.
                    CRNDebugTool.showRedBoxDialog(e);
                }

            }
        }
    }

    /**
     * Listener for JS exceptions. It keeps the last fatal message and instance id so that repeated
     * fatal reports can be dropped.
     */
    private static CRNErrorReportListener errorReportListener = new CRNErrorReportListener() {
        private String mErrorMessage = null;
        private String mInstanceID = null;

        // Upload happens first, in production or with xlg logging. Counters are raised afterwards,
        // so logError sees the count from before this error. Outside production a red box is
        // shown.
        private void handleReportError(ReactInstanceManager manager, String errorMessage, ReadableArray jsStack, boolean isSoft) {
            if (isProductEnv() || LogUtil.xlgEnabled()) {
                ArrayList jsStackArray = ReactNativeJson.toArrayList(jsStack);
                if (jsStackArray == null) {
                    jsStackArray = new ArrayList();
                }
                String inUseProductName = productNameFromCRNJSCallStack(jsStack);
                if (isSoft) {
                    logRNErrorMessage(manager, errorMessage, jsStackArray, "o_crn_soft_error", inUseProductName, false);
                } else {
                    logRNErrorMessage(manager, errorMessage, jsStackArray, "js-fatal-error", inUseProductName, false);
                }
            }

            if (manager != null && manager.getCRNInstanceInfo() != null) {
                manager.getCRNInstanceInfo().countJSFatalError += 1;
                String inUseProductName = manager.getCRNInstanceInfo().inUseProductName;
                // The boolean from deleteDirWhenError decides whether the UI wrong-report listener
                // is called with code "-510".
                boolean realError = CRNInstanceManager.deleteDirWhenError(errorMessage, inUseProductName, manager);
                if (realError && manager.getCRNInstanceInfo().uiWrongReportListener != null) {
                    //增加错误反馈
                    manager.getCRNInstanceInfo().uiWrongReportListener.onUIWrongReport(manager, errorMessage, "-510");
                }

                // After the increment, a value of 1 marks this instance's first JS error, so each
                // instance adds at most one to the product's count here. Two failing instances of
                // one product then reach the delete threshold.
                if (manager.getCRNInstanceInfo().countJSFatalError == 1) {
                    //只在第一次报错时计数
                    increaseJSError(inUseProductName);
                }
            }

            if (!isProductEnv()) {
                CRNDebugTool.showRedBoxDialog(new RuntimeException(errorMessage),
                        StackTraceHelper.convertJsStackTrace(jsStack), true);
            }
        }

        @Override
        public void reportFatalException(ReactInstanceManager manager, String errorMessage, ReadableArray jsStack, int exceptionId) {
            // A fatal report is dropped when both its message and its instance id match the
            // previous fatal report's.
            if (!TextUtils.isEmpty(mErrorMessage) && manager != null && manager.getCRNInstanceInfo() != null) {
                if (mErrorMessage.equals(errorMessage)
                        && mInstanceID != null && mInstanceID.equals(manager.getCRNInstanceInfo().instanceID)) {
                    //过滤重复上报致命错误
                    return;
                }
            }
            // The instance id is updated only when info exists, but the message always is, so a
            // null manager still changes the filter.
            if (manager != null && manager.getCRNInstanceInfo() != null) {
                mInstanceID = manager.getCRNInstanceInfo().instanceID;
            }
            mErrorMessage = errorMessage;
            handleReportError(manager, errorMessage, jsStack, false);
            if (manager != null && manager.getCurrentActivity() != null) {
                // Only Hermes instances are reloaded through their fragment after a fatal error.
                boolean invokeError = manager.getCRNInstanceInfo() != null
                        && manager.getCRNInstanceInfo().jsExecutorType == JSExecutorType.HERMES;
                if (invokeError) {
                    if (manager.getCurrentActivity() instanceof CRNBaseActivity) {
                        CRNBaseFragment baseFragment = ((CRNBaseActivity) manager.getCurrentActivity()).getCRNBaseFragment();
                        baseFragment.reloadReactInstanceWhenError(errorMessage, "native-fatal-error");
                    } else {
                        CRNBaseFragment baseFragment = CRNBaseFragment.getCRNBaseFragment(manager.getCurrentActivity());
                        if (baseFragment != null) {
                            baseFragment.reloadReactInstanceWhenError(errorMessage, "native-fatal-error");
                        }
                    }
                }
            }
        }

        @Override
        public void reportSoftException(ReactInstanceManager manager, String errorMessage, ReadableArray jsStack, int exceptionId) {
            // Soft errors take the same path with errorFrom "o_crn_soft_error", which logError
            // reports as non-fatal.
            handleReportError(manager, errorMessage, jsStack, true);
        }

        @Override
        public void updateExceptionMessage(ReactInstanceManager manager, String newMessage, ReadableArray jsStack, int id) {
            String errorMsg = newMessage + (jsStack != null ? JSON.toJSONString(jsStack) : "");
        }
    };

}
