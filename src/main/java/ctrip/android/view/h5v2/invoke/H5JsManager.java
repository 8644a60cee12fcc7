/*
 * Supplies JavaScript sources for the web container: the ajax hook and bridge scripts read from
 * installed hybrid package folders, and the wrapper that delivers a JSON payload to the page's
 * __bridge_callback. File reads go through a static cache keyed by path and invalidated by
 * modification time, so repeated page loads don't reread unchanged files.
 */
package ctrip.android.view.h5v2.invoke;

import android.util.Base64;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class H5JsManager {
    /**
     * Both maps share keys; this one holds the lastModified value seen when the matching
     * fileContent entry was read.
     */
    private static HashMap<String, Long> fileModifyInfo = new HashMap<String, Long>();
    private static HashMap<String, String> fileContent = new HashMap<String, String>();

    public static String getAjaxHookJSCode() {
        // Installs the package before checking the path, so the file is found after a successful
        // install; otherwise the method returns null.
        PackageInstallManager.installPackageForProduct("cAjaxHook");
        String fPath = PackageUtil.getHybridModuleDirectoryPath("cAjaxHook") + File.separator + "cAjaxHook.min.js";
        if (FileUtil.isFileExistPlus(fPath)) {
            return getCachedFileContent(fPath);
        }
        return null;
    }

    public static String getBridgeCallbackJSString(JSONObject packageJSON) {
        if (packageJSON == null) {
            return "";
        }

        String jsonString = packageJSON.toString();
        return "try{ __bridge_callback(\"" + Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP) +
                "\");} catch(e){console.error(e);}";
    }

    public static String getBridgeJsCode() {
        // The ubt script is read without installing its package first, unlike bridgejs.
        String fUbtHybridPath = PackageUtil.getHybridModuleDirectoryPath("ubt");
        fUbtHybridPath = fUbtHybridPath + File.separator + "_mubt.min.js";
        String fUbtStatement = getCachedFileContent(fUbtHybridPath);
        PackageInstallManager.installPackageForProduct("bridgejs");
        String fBridgeSDKPath = PackageUtil.getHybridModuleDirectoryPath("bridgejs");
        fBridgeSDKPath += File.separator + "bridge.js";
        if (!FileUtil.isFileExistPlus(fBridgeSDKPath)) {
            // Falls back to the copy bundled in the lizard module when the bridgejs package has no
            // bridge.js.
            fBridgeSDKPath = PackageUtil.getHybridModuleDirectoryPath("lizard") + File.separator + "webresource/code/lizard/libs/" + "bridge.js";
        }
        String fJSContent = getCachedFileContent(fBridgeSDKPath);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("try{");
        // Bridge code, then ubt code, then _CtripNativeAppReady=true all run inside one try, so
        // the ready flag is set only if both scripts run without throwing. A failure is reported
        // by loading an image beacon that carries the error message.
        stringBuilder.append(fJSContent).append(" ; ").append(fUbtStatement).append("; _CtripNativeAppReady=true;").append("}");
        stringBuilder.append(" catch(e) { (new Image()).src='http://log.example/t/100012023/101702.gif?env=hybrid&message='+encodeURIComponent(e && e.message || '')+'&t=' +(new Date())}; ");
        return stringBuilder.toString();
    }

    private static String getCachedFileContent(String fPath) {
        if (StringUtil.emptyOrNull(fPath)) {
            return "";
        }

        File file = new File(fPath);
        Long lastModify = fileModifyInfo.get(fPath);
        // Rereads when the path is new or its lastModified differs; for example, a cached 1000
        // against a file time of 2000 triggers a read, while equal values return the cached
        // string. A missing file reports lastModified 0, so it is read on first use and then
        // cached under 0.
        if (lastModify == null || lastModify.longValue() != file.lastModified()) {
            String content = FileUtil.file2String(file);
            fileContent.put(fPath, content);
            fileModifyInfo.put(fPath, file.lastModified());
        }

        return fileContent.get(fPath);
    }

}
