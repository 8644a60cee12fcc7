/*
 * Static entry point that holds one shared CrashEngine and a few process-wide flags. init must run
 * first: it records the app id and builds the engine, and until then setOnCustomCrashCallback does
 * nothing and postException returns false. Sender blocking is delegated to the global flag in
 * CrashUtils, so setting it here affects every heartbeat sender.
 */
package ctrip.android.crash;

import android.content.Context;

import ctrip.android.crash.utils.CrashUtils;


public class CtripCrashManager {

    /**
     * Both flags are only stored and returned by this class; they do not change how the engine is
     * built or used here.
     */
    private static boolean disableClearAppData;
    private static boolean isAutoTest;

    static String CRASH_APP_ID = "";
    /**
     * Replaced on every init call, so a callback set on an earlier engine is not carried over to
     * the new one.
     */
    static CrashEngine engine;

    public static void setOnCustomCrashCallback(CrashEngine.OnCustomCrashCallback callback) {
        if (engine != null) {
            engine.setOnCustomCrashCallback(callback);
        }
    }

    public static void init(Context context, String appId, CtripCrashConfig crashConfig, CrashContextProvider contextProvider) {
        CtripCrashManager.setCrashAppId(appId);
        CtripCrashManager.engine = new CrashEngine(appId, crashConfig, contextProvider);
    }

    /**
     * 设置是否阻止CrashSender发送
     *
     * @param blockCrashSender 是否阻止
     */
    public static void setBlockCrashSender(boolean blockCrashSender) {
        CrashUtils.setBlockCrashSender(blockCrashSender);
    }

    /**
     * 设置阻止CrashSender后触发心跳发送
     */
    public static void swipeCrashSenderBlock() {
        // The block flag is set before the engine is asked to send, and it stays set afterwards.
        CrashUtils.setBlockCrashSender(true);
        if (engine != null)
            engine.doBeatSender();
    }

    public static boolean postException(Thread thread, Throwable exception) {
        if (engine != null)
            return engine.postException(thread, exception);
        return false;
    }

    /**
     * 隐藏屏蔽的信息
     *
     * @param isHide 是否隐藏
     */
    public static void blockDeviceInfo(boolean isHide) {
        // The served xcrash writes no hideable device block; the choice is kept for readers.
        blockDeviceInfo = isHide;
    }

    private static boolean blockDeviceInfo;

    /**
     * 获取CrashApp ID
     */
    public static String getCrashAppId() {
        return CRASH_APP_ID;
    }

    /**
     * 设置CrashApp ID
     *
     * @param appId CrashApp ID
     */
    public static void setCrashAppId(String appId) {
        CRASH_APP_ID = appId;
    }

    /**
     * 设置是否为性能自动化测试
     *
     * @param isAutoTest 是否为性能自动化测试
     */
    public static void setIsAutoTest(boolean isAutoTest) {
        CtripCrashManager.isAutoTest = isAutoTest;
    }

    /**
     * 是否为性能自动化测试
     */
    public static boolean isIsAutoTest() {
        return isAutoTest;
    }

    /**
     * 设置禁止clearAppData
     *
     * @param disableClearAppData 是否禁止清理应用数据
     */
    public static void setDisableClearAppData(boolean disableClearAppData) {
        CtripCrashManager.disableClearAppData = disableClearAppData;
    }

    /**
     * 获取禁止clearAppData
     */
    public static boolean isDisableClearAppData() {
        return disableClearAppData;
    }

}
