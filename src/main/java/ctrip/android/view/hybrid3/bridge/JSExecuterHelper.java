/*
 * Runs script text in a context handle through Hybridv3JSCoreWrapper, reading the text first from
 * app assets or from a packer work-directory file. Both file readers check only the file name and
 * pass the text to runJSByJSCore, which checks the handle and the text. The init method fills
 * JSCoreHelper's pool, on JSCoreWorker when that is enabled.
 */
package ctrip.android.view.hybrid3.bridge;

import ctrip.android.view.hybrid3.Hybridv3JSCoreWrapper;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.plugin.JSCoreWorker;
import ctrip.android.view.hybrid3.plugin.NativePlugin;
import ctrip.android.view.hybrid3.util.FileUtils;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.util.PackerUtils;
import ctrip.foundation.FoundationContextHolder;

/**
 * @Description:
 * 将所有实现的JS执行方法封装到此处
 */
public class JSExecuterHelper {

    public static JSExecuterHelper getInstance() {
        return JSExecuterHelperHolder.INSTANCE;
    }

    private static class JSExecuterHelperHolder {
        private static JSExecuterHelper INSTANCE = new JSExecuterHelper();
    }

    private static final String tag = "CtripHybrid3-JSExecuterHelper";

    /**
     * JSCore original method implementation.
     */

    public void jsExecuterHelperInit() {
        if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
            JSCoreWorker.getInstance().work(new Runnable() {
                @Override
                public void run() {
                    JSCoreHelper.getInstance().JSCoreHelperInit();
                }
            });
        } else {
            JSCoreHelper.getInstance().JSCoreHelperInit();
        }
    }

    /**
     * Delegates entirely to NativePlugin.
     */
    public void clearAllInterval() {
        NativePlugin.getInstance().clearAllInterval();
    }

    //执行字符串script
    public void runJSByJSCore(long JSCore, String script) {

        // A handle of -1, or null or empty text, is logged and skipped. Exceptions from execution
        // are logged here and are not passed to the caller.
        if (JSCore == -1 || script == null || script.length() < 1) {
            Hybridv3LogUtils.log(tag, "jscore context is exception or script is null.");
            return;
        }
        try {
            Hybridv3JSCoreWrapper.getInstance().execJSWithContext(JSCore, script);
        } catch (Exception aE) {
            Hybridv3LogUtils.log(tag, aE.getMessage(), aE);
            aE.printStackTrace();
        }
    }

    //读取assets文件并执行
    public void runAssetsJSFileByJSCore(long aJSCore, String aFileName) {
        if (aFileName == null || aFileName.length() < 1) {
            Hybridv3LogUtils.log(tag, "assets file name is null.");
            return;
        }
        // Reads with the application-wide context. If the read yields null or empty text,
        // runJSByJSCore logs it and runs nothing.
        String scriptcode = FileUtils.readFromAssetsFile(FoundationContextHolder.getContext(), aFileName);
        runJSByJSCore(aJSCore, scriptcode);
    }

    //读取packger文件并执行
    public void runHybridWorkDirJSFileByJSCore(long aJscore, String aFileName) {
        if (aFileName == null || aFileName.length() < 1) {
            Hybridv3LogUtils.log(tag, "workDir FileName is null.");
            return;
        }
        // The name is relative to the work directory, e.g. "hybrid3/base/core.js", unlike the
        // assets path, which carries a "hybrid/" prefix.
        String scriptcode = PackerUtils.readPackerFile(aFileName);
        runJSByJSCore(aJscore, scriptcode);
    }
}
