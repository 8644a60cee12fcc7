/*
 * Supplies JavaScript for injection into hybrid pages, read from installed hybrid module packages.
 * Each getter installs a package, resolves a script path and reads it through
 * getCachedFileContent. That method keeps file contents in static per-path maps and rereads a file
 * only when its last-modified time differs from the stored one.
 */
package ctrip.android.view.h5.view;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.util.H5Util;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 处理需要注入bridgejs + ajaxHookjs的问题，文件内容按修改时间缓存
 */
public class H5LizardSupport {

    private static HashMap<String, Long> fileModifyInfo = new HashMap<String, Long>();
    private static HashMap<String, String> fileContent = new HashMap<String, String>();


    /**
     * Returns null when the script file is still absent after the install attempt.
     */
    public static String getAjaxHookJSCode() {
        PackageInstallManager.installPackageForProduct("cAjaxHook");
        String ajaxHookJSPath = PackageUtil.getHybridModuleDirectoryPath("cAjaxHook")
                + File.separator + "cAjaxHook.min.js";
        if (FileUtil.isFileExistPlus(ajaxHookJSPath)) {
            return getCachedFileContent(ajaxHookJSPath);
        }

        return null;
    }

    public static String getBridgeJsCode() {
        // The ubt script is read without an install call or existence check.
        String mubtPath = PackageUtil.getHybridModuleDirectoryPath("ubt") + File.separator + "_mubt.min.js";
        String mubtJs = getCachedFileContent(mubtPath);

        PackageInstallManager.installPackageForProduct("bridgejs");
        String baseBridgeJsPath = PackageUtil.getHybridModuleDirectoryPath("bridgejs") + File.separator + "bridge.js";

        // Falls back to the copy of bridge.js inside the lizard package when the bridgejs package
        // has no file.
        if (!FileUtil.isFileExistPlus(baseBridgeJsPath)) {
            baseBridgeJsPath = PackageUtil.getHybridModuleDirectoryPath("lizard") + File.separator +
                    "webresource/code/lizard/libs/bridge.js";
        }
        String bridgeJsCode = getCachedFileContent(baseBridgeJsPath);

        // Runs both scripts inside one try block and sets _CtripNativeAppReady only if they
        // finish. An error sends its message and a timestamp in an image-beacon request. In Java,
        // null content concatenates as the text null.
        return "try{" + bridgeJsCode + " ; " + mubtJs + "; _CtripNativeAppReady=true;} catch(e) { " +
                "(new Image()).src='http://s.tracking.example/t/100012023/101702.gif?env=hybrid&message='+" +
                "encodeURIComponent(e && e.message || '')" +
                "+'&t=' +(new Date())}; ";
    }


    private static String getCachedFileContent(final String path){
        // An empty or null path yields an empty string and is never cached.
        if(StringUtil.emptyOrNull(path))
            return "";

        File file = new File(path);
        Long oldModifiedTime = fileModifyInfo.get(path);
        // The Long is unboxed for a numeric comparison. A first read, or any change in
        // modification time (including 0 for a missing file), triggers a reread. If the time
        // matches the stored value, the cached text is returned.
        if(oldModifiedTime == null || oldModifiedTime != file.lastModified()){
            String content = H5Util.file2String(file);
            fileContent.put(path, content);
            fileModifyInfo.put(path, file.lastModified());
        }
        return fileContent.get(path);
    }

}
