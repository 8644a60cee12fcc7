/*
 * Sets up crash and ANR capture through xCrash and enriches each captured report before it is
 * delivered. The constructor stores the CrashContextProvider, records the app ID, runs setupCrash
 * and then sends a heartbeat, so the provider must already be usable during construction.
 * setupCrash acts only when reporting is open, meaning the provider enables it or the environment
 * is not production. It installs a shared callback that appends user, page, device and thread
 * details to the crash file, starts delivery, records metrics and may clear app data after two
 * crashes within 30 seconds. It also wraps the default uncaught-exception handler to drop a fixed
 * set of known crashes, while postException sends a caught Throwable through xCrash's Java
 * handler.
 */
package ctrip.android.crash;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.crash.collectors.ActivityCollector;
import ctrip.android.crash.collectors.ThreadCollector;
import ctrip.android.crash.delivery.CrashLogService;
import ctrip.android.crash.delivery.HeartBeatSender;
import ctrip.foundation.ActivityLifecycleCallbacksImpl;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import xcrash.XCrash;

public class CrashEngine {


    /**
     * 崩溃模块的AppId
     */
    static String CRASH_APP_ID = "";

    /**
     * 防崩溃对外提供数据的接口
     */
    private CrashContextProvider crashContextProvider;

    /**
     * Created in init with the app ID. doBeatSender checks it for null before use.
     */
    private HeartBeatSender heartBeatSender;

    /**
     * Read only inside the crash callback when an event is captured, so a callback set later does
     * not see events captured before it was set.
     */
    private OnCustomCrashCallback onCustomCrashCallback;

    /**
     * True only while postException is inside the reflective xCrash call. The crash callback reads
     * it to skip storing the crash time and to skip clearing data.
     */
    private volatile boolean postingException;

    public CrashEngine(String crashAppId, final CtripCrashConfig ctripCrashConfig,
            CrashContextProvider crashContextProvider) {
        init(crashAppId, ctripCrashConfig, crashContextProvider);
    }

    /**
     * Takes the page from UBT's current page info. It falls back to the lastPageName stored in
     * CTKVStorage when that page is empty or reads "undefine". If an exception occurs, the value
     * read so far, or "", is returned.
     */
    private String getCurrentPageName() {
        String lastPageName = "";
        try {
            Map<String, String> pageinfo = UBTLogPrivateUtil.getCurrentPageInfo();
            if (pageinfo != null && pageinfo.size() > 0) {
                lastPageName = pageinfo.get("page");
            } else {
                lastPageName = "";
            }
            if (TextUtils.isEmpty(lastPageName) || "undefine".equals(lastPageName)) {
                lastPageName =
                        CTKVStorage.getInstance().getString("UBTPageInfo", "lastPageName", "");
            }
        } catch (Exception e) {
            LogUtil.e("CrashEngine", "getCurrentPageName exception.", e);
        }

        return lastPageName;
    }

    private void init(String appId, final CtripCrashConfig ctripCrashConfig,
            CrashContextProvider contextProvider) {
        // The provider must be stored before setupCrash runs, because setupCrash reads it
        // immediately.
        this.crashContextProvider = contextProvider;
        CRASH_APP_ID = appId;
        heartBeatSender = new HeartBeatSender(appId);
        setupCrash(FoundationContextHolder.getContext());
        LogUtil.e("CTRIP_CRASH", "send crash heart beat");
        // The first heartbeat is sent with false, while doBeatSender later sends one with true.
        heartBeatSender.sendHeartBeat(false, contextProvider);
    }

    private void setupCrash(Context context) {

        // When this is false, nothing below is installed: no xCrash capture, no lifecycle hook and
        // no uncaught-exception wrapper.
        boolean crashOpen =
                crashContextProvider.isCrashOpen() || !Env.isProductEnv();

        if (context != null && crashOpen) {
            final String clientId = crashContextProvider.getClientID();
            // A client ID is persisted here only if it is non-empty and differs from the fixed
            // constant. If this one is rejected, the crash callback tries again.
            if (!TextUtils.isEmpty(clientId) && !"00000000000000000000".equals(clientId)) {
                SharedPreferenceUtil.putString("crash_report_with_clientid", clientId);
            }

            // A local anonymous object gives the three xCrash callbacks one shared body, and each
            // callback passes its own flags. isUIThreadCrashed is true only on the native path,
            // where it labels the stack as "Native Crash".
            var crashCallback = new Object() {
                public void onCrash(String crashFilePath, String stackInfo,
                        boolean isUIThreadCrashed, boolean catchAnr) {
                    // The time is taken at callback entry and feeds both the stored lastCrashTime
                    // and the 30-second repeat check below.
                    long crashTime = System.currentTimeMillis();
                    // Each section is written as a blank line, a label ending in a colon on its
                    // own line, and then the value.
                    StringBuilder moreDumpInfo = new StringBuilder();
                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("uID");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(crashContextProvider.getUserId());
                    moreDumpInfo.append("\n");

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("Client ID:\n").append(clientId).append("\n\n");
                    moreDumpInfo.append("ApkBuild ID:\n").append(crashContextProvider.getBuildId()).append("\n\n");
                    moreDumpInfo.append("sourceID");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(crashContextProvider.getSourceId());
                    moreDumpInfo.append("\n");

                    // The provider's page ID is preferred, and getCurrentPageName fills in only
                    // when that ID is empty.
                    String lastPageName = crashContextProvider.getPageID();
                    if (TextUtils.isEmpty(lastPageName)) {
                        lastPageName = getCurrentPageName();
                    }
                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("pageCode");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(lastPageName);
                    moreDumpInfo.append("\n");

                    Map<String, Object> packageMap = crashContextProvider.extData();
                    if (packageMap == null) {
                        packageMap = new HashMap<>();
                    }

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("pageFlow");
                    moreDumpInfo.append(":\n");
                    // A null packageMap from the provider is replaced by an empty map above.
                    moreDumpInfo.append(JSON.toJSONString(packageMap.get("pageFlow")));
                    moreDumpInfo.append("\n");

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("crnURL");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(packageMap.get("crnURL"));
                    moreDumpInfo.append("\n");

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("hybridURL");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(packageMap.get("hybridURL"));
                    moreDumpInfo.append("\n");

                    // Defaults to "0" when the provider's map has no appForegroundTime entry.
                    String appForegroundTime = "0";
                    if (packageMap != null && packageMap.containsKey("appForegroundTime")) {
                        appForegroundTime = String.valueOf(packageMap.get("appForegroundTime"));
                    }
                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("appForegroundTime");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(appForegroundTime);
                    moreDumpInfo.append("\n");

                    // The crashPageInfo section appears only when CTUserPageFlow returns ext info
                    // for the current page.
                    CTUserPageFlow.PageFlowExtInfo extInfo =
                            CTUserPageFlow.INSTANCE().getCurrentPageFlowExtInfo();
                    if (extInfo != null) {
                        moreDumpInfo.append("\n");
                        moreDumpInfo.append("crashPageInfo");
                        moreDumpInfo.append(":\n");
                        moreDumpInfo.append(JSON.toJSONString(extInfo));
                        moreDumpInfo.append("\n");
                    }

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("extraDeviceInfo");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(JSON.toJSONString(crashContextProvider.extDeviceData()));
                    moreDumpInfo.append("\n");

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("activityInfo");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo
                            .append(ActivityCollector.collectActivity(crashContextProvider));
                    moreDumpInfo.append("\n");

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("isForeground");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(crashContextProvider.isAppOnForeground());
                    moreDumpInfo.append("\n");

                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("threadStack");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(ThreadCollector.collect());
                    moreDumpInfo.append("\n");

                    // Records power state at crash time: doze mode, power-save mode and whether
                    // the device is interactive.
                    PowerManager powerManager = (PowerManager) FoundationContextHolder
                            .getContext().getSystemService(
                                    Context.POWER_SERVICE);
                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("dozeMode");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(powerManager.isDeviceIdleMode() + "\n");
                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("powerSaveMode");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(powerManager.isPowerSaveMode() + "\n");
                    moreDumpInfo.append("\n");
                    moreDumpInfo.append("deviceInteractive");
                    moreDumpInfo.append(":\n");
                    moreDumpInfo.append(powerManager.isInteractive() + "\n");

                    // The full appended text is echoed to the log only outside production.
                    if (!Env.isProductEnv()) {
                        LogUtil.e("CrashReport",
                                "AppendMoreInfo:\n" + moreDumpInfo.toString());
                    }

                    // The file is opened in append mode, so these details follow what xCrash
                    // already wrote to it. A write failure is logged, and the rest of the callback
                    // still runs.
                    try (java.io.FileWriter writer = new java.io.FileWriter(crashFilePath, true)) {
                        writer.write(moreDumpInfo.append("\n\n").toString());
                    } catch (java.io.IOException e) {
                        LogUtil.e("CrashEngine", "append crash info failed", e);
                    }

                    // If the client ID captured at setup was unusable, the provider is asked again
                    // so the stored ID can still be set. The "Client ID" section above keeps the
                    // value captured at setup.
                    if (TextUtils.isEmpty(clientId)
                            || "00000000000000000000".equals(clientId)) {
                        String finalClientId = crashContextProvider.getClientID();
                        if (finalClientId != null
                                && !"00000000000000000000".equals(finalClientId)) {
                            SharedPreferenceUtil.putString("crash_report_with_clientid",
                                    finalClientId);
                        }
                    }

                    // Delivery starts CrashLogService with the crash file path. When the static
                    // context is null, CrashReport.reportCrashNow is called directly instead.
                    if (FoundationContextHolder.context != null) {
                        Intent intent = new Intent(FoundationContextHolder.context,
                                CrashLogService.class);
                        intent.putExtra("targetCrashFile", crashFilePath);
                        FoundationContextHolder.context.startService(intent);
                    } else {
                        CrashReport.getInstance().reportCrashNow(crashFilePath);
                    }

                    // Only Java and native crashes update the stored crash time and can lead to
                    // clearing data. ANRs only log their own metric.
                    if (!catchAnr) {
                        Map<String, String> trace = new HashMap<>();
                        // For example, a lastCrashTime of 100000 and a crashTime of 120000 differ
                        // by 20000 ms, which is under 30000, so needClear is set. The default of
                        // -1 means a first crash never clears, and while postingException is set
                        // neither the store nor the check happens.
                        long lastCrashTime = CTKVStorage.getInstance()
                                .getLong("CrashEngine", "lastCrashTime", -1);
                        if (!postingException) {
                            CTKVStorage.getInstance().setLong("CrashEngine", "lastCrashTime",
                                    crashTime);
                        }
                        boolean needClear = false;
                        if (!postingException && lastCrashTime >= 0
                                && crashTime - lastCrashTime < 30 * 1000) {
                            trace.put("clearData", "true");
                            LogUtil.e("crash happened twice in 30 * 1000 ! clear userData");
                            needClear = true;
                        }

                        trace.put("stacktrace",
                                (isUIThreadCrashed ? "Native Crash:\n" : "Java Crash\n")
                                        + stackInfo);
                        LogUtil.e("Crash Report", (JSON.toJSONString(trace)));
                        UBTLogUtil.logMetric("o_crash_happened", 1, trace);
                        // Clearing user data is further blocked by CtripCrashManager's auto-test
                        // and disable-clear flags.
                        if (needClear && !CtripCrashManager.isIsAutoTest()
                                && !CtripCrashManager.isDisableClearAppData()) {
                            ActivityManager am = (ActivityManager) FoundationContextHolder
                                    .getContext().getSystemService(Context.ACTIVITY_SERVICE);
                            am.clearApplicationUserData();
                        }
                    } else if (catchAnr) {
                        UBTLogUtil.logMetric("o_anr_happened", 1, null);
                    }

                    // The provider's crash listener is called only for non-ANR events, and any
                    // Throwable it throws is swallowed so the custom callback below still runs.
                    if (!catchAnr) {
                        if (crashContextProvider != null && crashContextProvider
                                .getCrashCatchedListener() != null) {
                            try {
                                crashContextProvider.getCrashCatchedListener()
                                        .cathedCrashCalback();
                            } catch (Throwable e) {
                            }
                        }
                    }

                    // The custom callback receives every event, ANRs included, and any exception
                    // it throws is ignored.
                    try {
                        if (onCustomCrashCallback != null) {
                            onCustomCrashCallback.onCrash(catchAnr, crashFilePath);
                        }
                    } catch (Exception e) {
                    }

                }
            };

            // Java, native and ANR capture each rethrow after logging and each route to the shared
            // callback with its own flags. The whitelists limit which threads get their stacks
            // dumped in full.
            XCrash.InitParameters params = new XCrash.InitParameters()
                    .setAppVersion(AppInfoConfig.getAppVersionName())
                    // crash相关
                    .setJavaRethrow(true)
                    .setJavaLogCountMax(10)
                    .setJavaDumpAllThreadsWhiteList(
                            new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                    .setJavaDumpAllThreadsCountMax(10)
                    .setJavaCallback((path, stack) -> crashCallback.onCrash(path, stack, false, false))
                    .setNativeRethrow(true)
                    .setNativeLogCountMax(10)
                    .setNativeDumpAllThreadsWhiteList(
                            new String[]{"^xcrash\\.sample$", "^Signal Catcher$",
                                    "^Jit thread pool$", ".*(R|r)ender.*",
                                    ".*Chrome.*"})
                    .setNativeDumpAllThreadsCountMax(10)
                    .setNativeCallback((path, stack) -> crashCallback.onCrash(path, stack, true, false))
                    .setPlaceholderCountMax(3)
                    .setPlaceholderSizeKb(200)
                    .setAnrCheckProcessState(false)
                    .setAnrRethrow(true)
                    .setAnrLogCountMax(10)
                    .setAnrCallback((path, stack) -> crashCallback.onCrash(path, stack, false, true))
                    .setLogFileMaintainDelayMs(1000)
                    .setJavaLogcatEventsLines(20)
                    .setJavaLogcatSystemLines(20)
                    .setJavaLogcatMainLines(100)
                    .setNativeLogcatEventsLines(20)
                    .setNativeLogcatSystemLines(20)
                    .setNativeLogcatMainLines(100)
                    .setAnrLogcatEventsLines(20)
                    .setAnrLogcatSystemLines(20)
                    .setAnrLogcatMainLines(100);

            // disable ANR crash handler
            params.disableAnrCrashHandler();

            // Initialization runs before the default uncaught-exception handler is read below, so
            // the handler captured there is the one in place after xCrash is set up.
            XCrash.init(context, params);


            // On every activity resume, the open flag is checked again, and in the main process
            // CrashReport is asked for a delayed report.
            Application application = FoundationContextHolder.getApplication();
            if (application != null) {
                application.registerActivityLifecycleCallbacks(
                        new ActivityLifecycleCallbacksImpl() {
                            @Override
                            public void onActivityResumed(Activity activity) {
                                boolean show =
                                        crashContextProvider.isCrashOpen() || !Env.isProductEnv();
                                if (show && AppInfoUtil
                                        .isMainProcess(FoundationContextHolder.getContext())) {
                                    CrashReport.getInstance().reportCrashDelay();
                                }
                            }
                        });
            }

            // Captured once at setup, and every crash that is not ignored is passed to it
            // unchanged.
            final Thread.UncaughtExceptionHandler exceptionHandler =
                    Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            String stack;
                            if (e == null) {
                                stack = "";
                            } else {
                                StackTraceElement[] elements = e.getStackTrace();
                                stack = ThreadCollector.getStackTraceString(elements);
                            }
                            // && binds tighter than ||, so within each group all the contains
                            // checks must match together. Any one group, or a TimeoutException on
                            // the FinalizerWatchdogDaemon thread, marks the crash as ignored.
                            boolean isIgnored = (t.getName().equals("FinalizerWatchdogDaemon")
                                    && e instanceof TimeoutException)

                                    || stack.contains(
                                    "Context.startForegroundService() did not then call Service.startForeground()")
                                    && stack
                                    .contains("ctrip.android.view/ctrip.android.pushsdk.PushService")


                                    || stack.contains("Unable to add window")
                                    && stack
                                    .contains("is your activity running")
                                    && stack
                                    .contains("android.widget.Toast$TN.handleShow")


                                    || stack.contains(
                                    "com.android.internal.os.BinderInternal$GcWatcher.finalize() timed out after")


                                    || stack.contains(
                                    "ctrip.android.reactnative.tools.CRNDebugTool$3$3.run")


                                    || stack.contains(
                                    "android.content.res.AssetManager$AssetInputStream.finalize() timed out after")

                                    ;
                            // An ignored crash is logged and traced. On the main thread of the
                            // main process the process is then killed; otherwise the handler just
                            // returns and the exception goes no further.
                            if (isIgnored) {
                                LogUtil.e("ignore uncaughtException:" + stack);
                                Map<String, String> ignorecrashinfo = new HashMap<>();
                                ignorecrashinfo.put("ignoreCrash", stack);
                                UBTLogUtil.logDevTrace("o_crash_happend_ignore", ignorecrashinfo);
                                if (AppInfoUtil
                                        .isMainProcess(FoundationContextHolder.getContext())) {
                                    if (Looper.getMainLooper().getThread() == t) {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(1);
                                    }
                                }
                            } else {
                                exceptionHandler.uncaughtException(t, e);
                            }
                        }
                    });
        }

    }

    /**
     * Sends a heartbeat with true, and does nothing until init has created the sender and stored
     * the provider.
     */
    void doBeatSender() {
        if (heartBeatSender != null && crashContextProvider != null) {
            heartBeatSender.sendHeartBeat(true, crashContextProvider);
        }
    }


    /**
     * Returns true only when reporting is open and the reflective handleException call completes.
     * A disabled state, a missing class or method, or an exception thrown inside the invoked
     * handler all return false.
     */
    public boolean postException(Thread thread, Throwable mException) {

        boolean isOpen =
                crashContextProvider.isCrashOpen() || !Env.isProductEnv();
        if (isOpen) {
            // The served xcrash keeps its tombstone writer private: reach it by reflection.
            try {
                Class<?> handler = Class.forName("xcrash.JavaCrashHandler");
                java.lang.reflect.Method getInstance = handler.getDeclaredMethod("getInstance");
                java.lang.reflect.Method handle = handler.getDeclaredMethod("handleException", Thread.class, Throwable.class);
                getInstance.setAccessible(true);
                handle.setAccessible(true);
                // The flag is reset in finally so that a failing call cannot leave later real
                // crashes treated as posted ones.
                postingException = true;
                try {
                    handle.invoke(getInstance.invoke(null), thread, mException);
                } finally {
                    postingException = false;
                }
                return true;
            } catch (Exception e) {
                LogUtil.e("CrashEngine", "postException failed", e);
            }
        }
        return false;
    }

    /**
     * Replaces any earlier callback, and null stops custom notifications because the crash
     * callback checks for null.
     */
    public void setOnCustomCrashCallback(OnCustomCrashCallback onCustomCrashCallback) {
        this.onCustomCrashCallback = onCustomCrashCallback;
    }

    /**
     * Receives every captured event, with isAnr true for ANRs, and the path of the crash file
     * after the extra details have been appended.
     */
    public interface OnCustomCrashCallback {

        void onCrash(boolean isAnr, String crashFilePath);

    }
}
