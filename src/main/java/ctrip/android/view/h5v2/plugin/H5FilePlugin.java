/*
 * Serves JavaScript bridge calls that check, read, write, size and delete files, create
 * directories, and report the sandbox name and the app's data directory. Every call parses its
 * command on mHandler and replies to the command's callback tag. Paths are resolved by
 * PackageFilePath from pageUrl plus a file name and a relative path. Names or paths carrying the
 * SDCARDPREFIX marker are sent to the SD-card variant instead. Any ".." segment makes the path
 * empty. An empty path makes each file method reply with a null JSON object instead of a result.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.pkg.PackageFilePath;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5->Native data
 * Native->H5 callback
 */
public class H5FilePlugin extends H5Plugin {

    /**
     * A file name, or the last segment of a relative path, that starts with this marker is
     * resolved through getSDCardAbsoluteFilePath instead of the regular sandbox path.
     */
    public static final String SDCARDPREFIX = "sdcard_";
    public String TAG = "File_a";

    /**
     * Returns "" when the command has no arguments or when fileName or relativeFilePath holds a
     * ".." segment. The callers treat "" as "no valid target" and reply with a null object.
     */
    public static String getAbsoluteFilePathWithCommand(H5URLCommand command) {
        String result = "";
        JSONObject dictionary = command.getArgumentsDict();
        if (dictionary != null) {
            String url = dictionary.optString("pageUrl", "");
            String fileName = dictionary.optString("fileName", "");
            String relativePath = dictionary.optString("relativeFilePath", "");
            if (hasParentSegment(fileName) || hasParentSegment(relativePath)) {
                return result;
            }
            // The SD-card choice looks only at the marker prefix. pageUrl takes part in building
            // the path but not in picking the variant.
            if (sdCardFileOperator(fileName, relativePath)) {
                result = PackageFilePath.getSDCardAbsoluteFilePath(url, fileName, relativePath);
            } else {
                result = PackageFilePath.getAbsoluteFilePath(url, fileName, relativePath);
            }
        }
        return result;
    }

    /**
     * True only when a segment split on "/" or "\" equals "..". For example, "doc/../x" is true
     * while "doc/..x" is false. Null or empty input is false.
     */
    private static boolean hasParentSegment(String path) {
        if (StringUtil.emptyOrNull(path)) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When fileName is set, only its prefix decides. When fileName is empty, the text after the
     * last "/" of relativePath decides. For example, "doc/sdcard_img" gives "sdcard_img" and
     * returns true, while "doc/" gives "" and returns false.
     */
    private static boolean sdCardFileOperator(String fileName, String relativePath) {
        try {
            if (StringUtil.emptyOrNull(fileName)) {
                if (StringUtil.emptyOrNull(relativePath)) {
                    return false;
                }
                // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole
                // string. "sdcard_a" is then checked as is.
                String suffixName = relativePath.substring(relativePath.lastIndexOf("/") + 1);
                if (StringUtil.emptyOrNull(suffixName) || !suffixName.startsWith(SDCARDPREFIX)) {
                    return false;
                }
            } else {
                if (!fileName.startsWith(SDCARDPREFIX)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes depth first. Children go before their directory because File.delete cannot remove a
     * non-empty directory. Failures on children are ignored.
     */
    static private boolean deleteFiles(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            File[] tmp = dir.listFiles();
            if (tmp != null) {
                for (int i = 0; i < tmp.length; i++) {
                    if (tmp[i].isDirectory()) {
                        deleteFiles(tmp[i]);
                    } else {
                        tmp[i].delete();
                    }
                }
            }
        }
        // The result reflects only the top-level delete. It is false when dir did not exist or is
        // still not empty.
        return dir.delete();
    }

    /**
     * Native->H5 callback
     * 获取Sandbox的名字
     * data:{
     * "pageUrl":...
     * }
     */

    @JavascriptInterface
    public void getCurrentSandboxName(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                JSONObject params = urlCommand.getArgumentsDict();
                if (params != null) {
                    String url = params.optString("pageUrl", "");
                    // The reply object stays null when no sandbox name can be derived from
                    // pageUrl, so the page receives no sandboxName field.
                    String sandboxURL = PackageFilePath.getSandboxNameByPageURL(url);
                    JSONObject retJson = null;
                    if (!StringUtil.emptyOrNull(sandboxURL)) {
                        try {
                            retJson = new JSONObject();
                            retJson.put("sandboxName", sandboxURL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBackToH5(urlCommand.getCallbackTagName(), retJson);
                }
            }
        });
    }

    /**
     * Native->H5 callback
     * 获取应用目录
     * data:{
     * }
     */
    @JavascriptInterface
    public void getSanboxRootPath(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                JSONObject params = urlCommand.getArgumentsDict();
                if (params != null) {
                    // The parent of getFilesDir() is the app's private data directory. This call
                    // reads only the callback tag from the command, yet it still requires an
                    // argument dictionary to reply at all.
                    String sanboxRootPath = FoundationContextHolder.context.getFilesDir().getParent();

                    JSONObject retJson = null;
                    if (!StringUtil.emptyOrNull(sanboxRootPath)) {
                        try {
                            retJson = new JSONObject();
                            retJson.put("sanboxRootPath", sanboxRootPath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBackToH5(urlCommand.getCallbackTagName(), retJson);
                }
            }
        });
    }

    /**
     * Native->H5 callback
     * 判断文件是否存在
     * data:{
     * "pageUrl":...,
     * "relativeFilePath":"document/wormhole/appManager.js",
     * "fileName":"TestWH"
     * }
     * callback1:{
     * "isExist":true
     * }
     * callback2:{
     * }
     */
    @JavascriptInterface
    public void checkFileExist(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                // A refused or unresolvable path skips the check entirely, so the page gets a null
                // object rather than isExist false.
                String absoluteFilePath = getAbsoluteFilePathWithCommand(urlCommand);
                JSONObject retJson = null;
                if (!StringUtil.emptyOrNull(absoluteFilePath)) {
                    File file = new File(absoluteFilePath);
                    // Also true for directories, because File.exists does not tell files and
                    // directories apart.
                    boolean isExist = file.exists();
                    try {
                        retJson = new JSONObject();
                        retJson.put("isExist", isExist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), retJson);
            }
        });

    }

    /**
     * Native->H5 callback
     * 读取textFile
     * data:{
     * "pageUrl":...,
     * "relativeFilePath":"document/wormhole/appManager.js",
     * "fileName":"TestWH"
     * }
     * callback1:{
     * "text":"(function(window)......"
     * }
     * callback2:{
     * }
     */
    @JavascriptInterface
    public void readTextFromFile(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                String absoluteFilePath = getAbsoluteFilePathWithCommand(urlCommand);
                JSONObject retJson = null;
                if (!StringUtil.emptyOrNull(absoluteFilePath)) {
                    File file = new File(absoluteFilePath);
                    // The text comes from FileUtil.file2String unchanged. Whatever that returns
                    // for a missing or unreadable file is what the page receives.
                    String text = FileUtil.file2String(file);
                    try {
                        retJson = new JSONObject();
                        retJson.put("text", text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), retJson);
            }
        });
    }

    /**
     * Native->H5 callback
     * write Text to file
     * data:{
     * "pageUrl":...,
     * "relativeFilePath":"document/document/",
     * "fileName":"demo.js",
     * "text" : "(function(window)......",
     * "isAppend" : true/false
     * }
     * callback1:{
     * "isSuccess": true/false
     * }
     * callback2:{
     * }
     */
    @JavascriptInterface
    public void writeTextToFile(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                JSONObject params = urlCommand.getArgumentsDict();
                JSONObject retJson = null;
                // The path is resolved from the same arguments that supply text and isAppend
                // below, so a ".." in fileName or relativeFilePath blocks the write.
                String absoluteFilePath = getAbsoluteFilePathWithCommand(urlCommand);
                if (params != null && !StringUtil.emptyOrNull(absoluteFilePath)) {
                    String text = params.optString("text", "");
                    boolean isAppend = params.optBoolean("isAppend", false);
                    // Appending is done by reading the existing content and writing it back with
                    // the new text in a single string2File call. This happens only when isAppend
                    // is set, text is non-empty and the file already exists. Otherwise text is
                    // written as given.
                    if (isAppend && text.length() > 0 && FileUtil.isFileExist(absoluteFilePath)) {
                        File file = FileUtil.getFile(absoluteFilePath);
                        if (file != null) {
                            String srcContent = FileUtil.file2String(file);
                            text = srcContent + text;
                        }
                    }
                    // isSuccess reports string2File's return value, so a failed write reaches the
                    // page as false, not as a null object.
                    boolean isSucess = FileUtil.string2File(text, absoluteFilePath);
                    try {
                        retJson = new JSONObject();
                        retJson.put("isSuccess", isSucess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), retJson);
            }
        });
    }

    /**
     * Native->H5 callback
     * delete文件
     * data:{
     * "pageUrl":...,
     * "relativeFilePath":"document/document/",
     * "fileName":"demo.js",
     * }
     * callback1:{
     * "isSuccess":true
     * }
     * callback2:{
     * }
     */
    @JavascriptInterface
    public void deleteFile(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                String absoluteFilePath = getAbsoluteFilePathWithCommand(urlCommand);
                JSONObject retJson = null;
                if (!StringUtil.emptyOrNull(absoluteFilePath)) {
                    try {
                        File file = new File(absoluteFilePath);
                        // A file and a directory tree are both handled by deleteFiles. Its return
                        // value is not passed to the reply.
                        deleteFiles(file);
                        retJson = new JSONObject();
                        retJson.put("isSuccess", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), retJson);
            }
        });
    }

    /**
     * Native->H5 callback
     * mkdir
     * data:{
     * "pageUrl":...,
     * "relativeDirPath":"document/document/",
     * "dirName":"demo",
     * }
     * callback1:{
     * "isSuccess":true
     * }
     * callback2:{
     * }
     */
    @JavascriptInterface
    public void makeDir(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                JSONObject dictionary = urlCommand.getArgumentsDict();
                if (dictionary != null) {
                    String url = dictionary.optString("pageUrl", "");
                    String dirName = dictionary.optString("dirName", "");
                    String dirPath = dictionary.optString("relativeDirPath", "");
                    String absolutePath = "";
                    // The same ".." rule and SD-card choice as getAbsoluteFilePathWithCommand,
                    // applied to dirName and relativeDirPath instead of fileName and
                    // relativeFilePath.
                    if (hasParentSegment(dirName) || hasParentSegment(dirPath)) {
                        absolutePath = "";
                    } else if (sdCardFileOperator(dirName, dirPath)) {
                        absolutePath = PackageFilePath.getSDCardAbsoluteFilePath(url, dirName, dirPath);
                    } else {
                        absolutePath = PackageFilePath.getAbsoluteFilePath(url, dirName, dirPath);
                    }
                    JSONObject retJson = null;
                    if (!StringUtil.emptyOrNull(absolutePath)) {
                        if (!absolutePath.startsWith("/")) {
                            absolutePath = absolutePath.substring(1);
                        }
                        // A trailing "/" is added so the path always names a directory.
                        if (!absolutePath.endsWith("/")) {
                            absolutePath += "/";
                        }
                        File file = new File(absolutePath);
                        // An existing path counts as success without calling mkdirs. mkdirs also
                        // creates any missing parent directories.
                        boolean isSucess = file.exists();
                        if (!isSucess) {
                            isSucess = file.mkdirs();
                        }
                        try {
                            retJson = new JSONObject();
                            retJson.put("isSuccess", isSucess);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBackToH5(urlCommand.getCallbackTagName(), retJson);
                }
            }
        });
    }

    /**
     * Native->H5 callback
     * 获取文件大小 Byte
     * data:{
     * "pageUrl":...,
     * "relativeFilePath":"document/wormhole/appManager.js",
     * "fileName":"TestWH"
     * }
     * callback1:{
     * "fileSize":2112
     * }
     * callback2:{
     * }
     */
    @JavascriptInterface
    public void getFileSize(final String command) {
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                String absoluteFilePath = getAbsoluteFilePathWithCommand(urlCommand);
                JSONObject retJson = null;
                if (!StringUtil.emptyOrNull(absoluteFilePath)) {
                    File file = FileUtil.getFile(absoluteFilePath);
                    // size stays 0 when FileUtil.getFile returns null. For a directory,
                    // File.length gives a platform-defined value, not the total size of its
                    // contents.
                    long size = 0;
                    if (file != null) {
                        size = file.length();
                    }
                    try {
                        retJson = new JSONObject();
                        retJson.put("fileSize", size);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), retJson);
            }
        });
    }
}
