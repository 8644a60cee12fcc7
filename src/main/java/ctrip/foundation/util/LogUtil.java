/*
 * Turns debug logging on or off using marker files in the external directory, and forwards page
 * views, events, metrics, traces and errors to the UBTMobileAgent and UBTBusinessManager
 * singletons. xlgEnabled and toastLgEnable each read their own marker file, cache the result in a
 * pair of static flags, and return the cached value after that. makeDebugFile,
 * makeNetworkDebugFile and setxlgEnable change those files or flags. isCanShowLog is filled by
 * xlgEnabled when the class loads, and it decides whether the level methods d, e, i and v build
 * their message. Trace IDs join the app ID, the client ID, a coarse time bucket and a synchronized
 * counter.
 */
package ctrip.foundation.util;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTBusinessManager;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ProguardKeep
public class LogUtil {
    private static final String TAG = AppInfoConfig.getAppTagStr();
    /**
     * These paths are set up before isCanShowLog, so xlgEnabled can use them while the class
     * loads. If they moved below it, dPath would still be null at that point and the File
     * constructor would throw.
     */
    private static final String dPath = FileUtil.getExternalDirPath() + "/d.x";
    private static final String dToastPath = FileUtil.getExternalDirPath() + "/d.toast.x";
    private static final String closeCRNDebugPath = FileUtil.getExternalDirPath() + "/close.crn.x";
    /**
     * Holds each listener passed to addUBTPageViewListener, in call order, keeping duplicates.
     */
    public static final List<UBTBusinessManager.IUBTExtraKeyDataListener> iUBTExtraKeyDataListenerLists = new ArrayList();
    static boolean isCanShowLog = xlgEnabled();
    /**
     * This initializer runs after the one above, so it resets the flag that xlgEnabled set during
     * class loading. The first explicit xlgEnabled call therefore reads the marker file again.
     */
    static boolean isReadFlagAlready = false;
    private static boolean isReadFlagAlreadyForToast = false;
    private static boolean isCanShowLogForToast = false;
    /**
     * Starts at 1 and is incremented only inside the synchronized generateTraceID.
     */
    private static volatile long serialNumber = 1;

    public interface DebugLogProvider {
        String getLogStr();
    }

    /**
     * Keeps the listener in the local list and also registers it with UBTBusinessManager for
     * page-view changes.
     */
    public static void addUBTPageViewListener(UBTBusinessManager.IUBTExtraKeyDataListener iUBTExtraKeyDataListener) {
        iUBTExtraKeyDataListenerLists.add(iUBTExtraKeyDataListener);
        UBTBusinessManager.getInstance().addPageViewChangeListener(iUBTExtraKeyDataListener);
    }

    private static String buildMessage(String msg) {
        return "" + msg;
    }

    /**
     * Checks the file system on each call; nothing is cached.
     */
    public static boolean crnDebugIsClose() {
        return new File(closeCRNDebugPath).exists();
    }

    public static void d(String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    public static void e(String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    /**
     * The o_log_exception dev trace is sent whether or not local logging is on. The map always
     * holds msg, and holds exception, the throwable's toString, only when a throwable is given.
     */
    public static void eWithUBT(String msg, Throwable throwable) {
        if (isCanShowLog) {
            buildMessage(msg);
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
        HashMap hashMap = new HashMap();
        hashMap.put("msg", msg);
        if (throwable != null) {
            hashMap.put("exception", throwable.toString());
        }
        UBTLogUtil.logDevTrace("o_log_exception", hashMap);
    }

    @Deprecated
    public static void endPageView() {
        UBTMobileAgent.getInstance().endPageView();
    }

    public static void f(String tag, String msg) {
        if (StringUtil.emptyOrNull(msg)) {
            return;
        }
        StringUtil.emptyOrNull(tag);
    }

    /**
     * Format is appId-clientId-bucket-serial. The bucket is wall-clock time in 600000 ms
     * (ten-minute) steps, so 1200000 ms gives 2. The serial rises by one per call for the life of
     * the process, so two IDs in the same bucket still differ. Synchronizing on the class stops
     * two concurrent calls from reading the same serial.
     */
    public static synchronized String generateTraceID() {
        return AppInfoConfig.getAppId() + "-" + AppInfoConfig.getClientId() + "-" + (System.currentTimeMillis() / 600000) + "-" + serialNumber++;
    }

    public static void i(String tag, String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    @Deprecated
    public static void logCode(String code) {
        logCode(code, null);
    }

    @Deprecated
    public static void logError(String name, String message, String extra, Map<String, Object> map) {
        logError(name, message, extra, "", map);
    }

    /**
     * A null throwable is ignored. Otherwise its simple class name becomes the error name, and its
     * stack trace is turned into text by UBTLogPrivateUtil.
     */
    @Deprecated
    public static void logException(Throwable throwable, String extra, Map<String, Object> map) {
        if (throwable != null) {
            logError(throwable.getClass().getSimpleName(), throwable.getMessage(), extra, UBTLogPrivateUtil.stackTraceToString(throwable.getStackTrace()), map);
        }
    }

    @Deprecated
    public static void logMetric(String name, Number number, Map<String, Object> map) {
        UBTMobileAgent.getInstance().sendMetric(name, number, map);
    }

    @Deprecated
    public static void logMetrics(String name, Number number, Map<String, String> map) {
        UBTMobileAgent.getInstance().sendMetric(name, number, map);
    }

    @Deprecated
    public static void logMonitor(String name, Number number, Map<String, String> map) {
        UBTMobileAgent.getInstance().trackMonitor(name, number, map);
    }

    /**
     * A map from the caller is changed in place to add orderID, while a null map is replaced by a
     * new one. logPage then drops the event if pageCode is null or empty.
     */
    public static void logOrder(String orderId, String pageCode, Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("orderID", orderId);
        logPage(pageCode, map);
    }

    @Deprecated
    public static void logPage(String pageCode) {
        logPage(pageCode, null);
    }

    @Deprecated
    public static void logRealtimeTrace(String name, Map<String, String> map) {
        UBTMobileAgent.getInstance().trace(name, map, (short) 99);
    }

    @Deprecated
    public static void logTrace(String name, Object data) {
        UBTMobileAgent.getInstance().trace(name, data);
    }

    /**
     * Only creates or deletes the marker file that xlgEnabled reads; it leaves isCanShowLog and
     * its cache alone, so use setxlgEnable to change logging at once. An IOException is printed
     * and otherwise ignored.
     */
    public static void makeDebugFile(boolean enable) {
        try {
            File file = new File(dPath);
            if (enable) {
                if (file.exists()) {
                    return;
                }
                file.createNewFile();
            } else if (!file.exists()) {
            } else {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike makeDebugFile, this updates isCanShowLogForToast, but only when a file is actually
     * created or deleted. It also clears the read-once flag, so the next toastLgEnable call checks
     * the file again.
     */
    public static void makeNetworkDebugFile(boolean enable) {
        try {
            File file = new File(dToastPath);
            if (enable) {
                if (!file.exists()) {
                    file.createNewFile();
                    isCanShowLogForToast = true;
                }
            } else if (file.exists()) {
                file.delete();
                isCanShowLogForToast = false;
            }
            isReadFlagAlreadyForToast = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached flag without touching the file, so it stays false until toastLgEnable or
     * makeNetworkDebugFile sets it.
     */
    public static boolean networkLogIsEnable() {
        return isCanShowLogForToast;
    }

    public static void setUBTClickActionListener(UBTBusinessManager.IUBTExtraDataListener iUBTExtraDataListener) {
        UBTBusinessManager.getInstance().setClickActionListener(iUBTExtraDataListener);
    }

    public static void setUBTPageViewListener(UBTBusinessManager.IUBTExtraKeyDataListener iUBTExtraKeyDataListener) {
        UBTBusinessManager.getInstance().setPageViewListener(iUBTExtraKeyDataListener);
    }

    public static void setUBTSensorCheckResultListener(UBTBusinessManager.IUBTExtraDataListener iUBTExtraDataListener) {
        UBTBusinessManager.getInstance().setSensorCheckListener(iUBTExtraDataListener);
    }

    public static void setxlgEnable(boolean isCanShowLog) {
        LogUtil.isCanShowLog = isCanShowLog;
    }

    /**
     * The marker file can only turn the flag on; if the file is missing, the earlier value is
     * returned.
     */
    public static boolean toastLgEnable() {
        if (isReadFlagAlreadyForToast) {
            return isCanShowLogForToast;
        }
        isReadFlagAlreadyForToast = true;
        if (new File(dToastPath).exists()) {
            isCanShowLogForToast = true;
        }
        return isCanShowLogForToast;
    }

    public static void v(String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    /**
     * If Package.isMCDReleasePackage() is true and there is either no base info provider or the
     * provider reports privacy-restricted mode, this returns false before any cache or file check,
     * and leaves isCanShowLog as it was. Otherwise the file is read once, and later calls return
     * the cached value even if the file is deleted.
     */
    public static boolean xlgEnabled() {
        if (ctrip.android.basebusiness.env.Package.isMCDReleasePackage() && (FoundationLibConfig.getBaseInfoProvider() == null || FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode())) {
            return false;
        }
        if (isReadFlagAlready) {
            return isCanShowLog;
        }
        isReadFlagAlready = true;
        if (new File(dPath).exists()) {
            isCanShowLog = true;
        }
        return isCanShowLog;
    }

    @Deprecated
    public static void logCode(String code, Map<String, Object> map) {
        UBTMobileAgent.getInstance().sendEvent(code, "control", "click", map);
    }

    /**
     * Does nothing for an empty name, and a null or empty message becomes "". The name is cut to
     * 64 characters and the message to 128 before sending, so a 200-character message keeps its
     * first 128. The type sent is the ordinal of MalfunctionType.Error.
     */
    @Deprecated
    public static void logError(String name, String message, String extra, String stackTrace, Map<String, Object> map) {
        if (StringUtil.emptyOrNull(name)) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        if (name.length() > 64) {
            name = name.substring(0, 64);
        }
        if (message.length() > 128) {
            message = message.substring(0, 128);
        }
        UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Error.ordinal(), name, message, stackTrace, "", 1, map, extra);
    }

    @Deprecated
    public static void logPage(String pageCode, Map<String, Object> map) {
        logPage(pageCode, map, null);
    }

    @Deprecated
    public static void logTrace(String name, Object data, Map<String, String> map) {
        UBTMobileAgent.getInstance().trace(name, data, map);
    }

    public static void d(String tag, String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    /**
     * Null or empty page codes are dropped. The map goes through
     * UBTLogPrivateUtil.appendRemarketingParams, and its return value is what startPageView
     * receives.
     */
    @Deprecated
    public static void logPage(String pageCode, Map<String, Object> map, Map<String, String> extraMap) {
        if (pageCode == null || pageCode.length() == 0) {
            return;
        }
        Map<String, Object> appendRemarketingParams = UBTLogPrivateUtil.appendRemarketingParams(map);
        UBTMobileAgent.getInstance().startPageView(pageCode, appendRemarketingParams, extraMap);
    }

    public static void v(String tag, String msg) {
        if (isCanShowLog) {
            buildMessage(msg);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (isCanShowLog) {
            String text = "##异常信息##:[" + msg + "]";
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (isCanShowLog) {
            String text = "##异常信息##:[" + msg + "]";
        }
    }

    public static void v(String msg, Throwable throwable) {
        if (isCanShowLog) {
            String text = "##异常信息##:[" + msg + "]";
            throwable.printStackTrace();
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (isCanShowLog) {
            String text = "##异常信息##:[" + msg + "]";
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (isCanShowLog) {
            String text = "##异常信息##:[" + msg + "]";
        }
    }
}
