/*
 * Runs a hybrid page runtime as one shared instance: it unpacks a bundled 7z archive into a
 * working directory, starts the JS executor, the render helper and a background message service
 * once, and stops them again. handlePath takes a URL directly when it carries HY3TYPE=1, or else
 * maps it through a regex table read from mobile config. It then takes the channel name from the
 * first path segment and either opens a loading activity or posts a channelload event to a JSCore
 * on the worker thread. The sendToDebugIDE overloads send events either to a debug client as JSON
 * or into the JS context as a CLIB.__trigger call. The static initialized flag gates setup and
 * teardown, and it is cleared when the engine check fails so that setup can run again.
 */
package ctrip.android.view.hybrid3;

import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.Un7zUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.bridge.JSExecuterHelper;
import ctrip.android.view.hybrid3.bridge.RenderHelper;
import ctrip.android.view.hybrid3.common.InstanceState;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.plugin.JSCoreWorker;
import ctrip.android.view.hybrid3.plugin.MessageExecService;
import ctrip.android.view.hybrid3.tools.Hybridv3LogClient;
import ctrip.android.view.hybrid3.util.FileUtils;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.view.Hybridv3LoadingActivity;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hybridv3Manager {

    private static final String tag = "CtripHybrid3-Hybridv3Manager";
    /**
     * Starts true, and no method in this class sets it to false.
     */
    private static boolean usingJSCoreWroker = true;
    /**
     * When true, hybridv3InitCopyFile skips unpacking the bundled archive.
     */
    private static boolean debugMode;//用于存储H5的Debug模式
    /**
     * Set only after every step of hybridv3Init has run. forceInitHybrid3 clears it, and so does a
     * failed jsCoreWebviewInitSucceed, so the next hybridv3Init repeats setup.
     */
    private static boolean initialized = false;

    /**
     * The holder class is loaded on the first call, so the single instance is built lazily, and
     * the JVM's class initialization makes that thread-safe.
     */
    public static Hybridv3Manager getInstance() {
        return Hybridv3ManagerHolder.INSTANCE;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean getUsingJSCoreWorker() {
        return usingJSCoreWroker;
    }

    public void usingJSCoreWorker() {
        usingJSCoreWroker = true;
    }

    // 非debug 模式下解压文件
    public void hybridv3InitCopyFile() {
        if (!debugMode) { //debug 模式下暂不支持
            copyHybridSrcFiles();
        }
        return;
    }

    /**
     * Only clears the flag and releases nothing; the next hybridv3Init call repeats all of its
     * setup steps.
     */
    public void forceInitHybrid3() {
        initialized = false;
    }

    /**
     * The early return for a missing hybrid3 work directory leaves the flag false, so a later call
     * tries again once the package is present.
     */
    public void hybridv3Init() {
        //先检测hybrid框架是否是初始化状态
        if (initialized) {
            return;
        }
        //检测H5的基础文件是否可用
        if (!PackageUtil.isExistWorkDirForProduct("hybrid3")) {
            LogUtil.e(tag, "isExistWorkDirForProduct hybrid3 not exist");
            return;
        }
        //初始化JSCore的基础环境
        //初始化Render的基础环境
        JSExecuterHelper.getInstance().jsExecuterHelperInit();
        RenderHelper.getInstance().renderHelperInit();
        //初始化native的后台交互服务
        hybridv3StartMessageQueue();
        initialized = true;
    }

    /**
     * Releases every JSCore, resets render views and stops the message service, but leaves
     * initialized as it was, so a later hybridv3Init returns at once unless forceInitHybrid3 runs
     * first.
     */
    public void hybridv3Terminal() {
        if (!initialized) {
            return;
        }
        JSCoreHelper.getInstance().releaseAllJSCore();
        RenderHelper.getInstance().resetAllRenderView();
        hybridv3StopMessageQueue();
    }

    //start and close messagequeue
    public void hybridv3StartMessageQueue() {
        MessageExecService.getInstance().start();
    }

    public void hybridv3StopMessageQueue() {
        MessageExecService.getInstance().stop();
    }

    /**
     * Returns false without asking the helpers while uninitialized. When initialized, both JSCore
     * and render must report success, and a failure clears initialized so the next hybridv3Init
     * rebuilds everything.
     */
    public boolean jsCoreWebviewInitSucceed() {
        //判断JSCore和Webkit是否有初始化成功
        boolean ret = false;
        if (initialized) {
            boolean jscoreSucceed = JSCoreHelper.getInstance().isJSCoreInitSucceed();
            boolean renderInitSucceed = RenderHelper.getInstance().getRederHelperIsInit();
            ret = jscoreSucceed && renderInitSucceed;
            if (!ret) {
                initialized = false;
            }
        }
        LogUtil.d(tag, "jsCoreWebviewInitSucceed:" + ret);
        return ret;
    }

    /**
     * 内部文件解压功能
     */
    private void copyHybridSrcFiles() {
        try {
            String srcFilePath = FileUtils.getHybridWorkPath() + "hybrid3.7z";
            // A copied archive already in the work directory counts as done, so the method returns
            // before timing, copying or extracting.
            if (FileUtils.isFileExist(srcFilePath)) {
                return;
            } else {
                Tick.start("CopyHybridSrcFiles");
                FileUtils.createDir(FileUtils.getHybridWorkPath());
            }
            // The archive is copied from the app assets into the work directory and then extracted
            // in place. If the copy fails, nothing is extracted.
            boolean copyFlag = FileUtils.copyAssetFile(FoundationContextHolder.context.getApplicationContext(), "hybrid3.7z", srcFilePath);
            if (copyFlag) {
                Un7zUtil.extract7z(srcFilePath, FileUtils.getHybridWorkPath());
                Hybridv3LogUtils.log(tag, "copy succeed and un7z");
            } else {
                Hybridv3LogUtils.log(tag, "copy fail, so no un 7z");
            }
            Tick.end();
        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, "copyHybridSrcFiles exception.....");
        }
    }

    //同步手机hybrid3的文件夹
    public void copyHybridDirFromSDCardToInternal() {
        // Copies the external hybridv3 folder into the internal work path. An internal directory
        // that already exists is only logged here, and the copy then goes into it.
        try {
            String hybridv3Path = FileUtils.getHybridWorkPath();
            File hybridv3file = new File(hybridv3Path);
            if (hybridv3file.exists()) {
                Hybridv3LogUtils.log(tag, "Delete internal dir file path is:" + hybridv3Path);
            }
            String filePath = FileUtils.getExternalHybridWorkPath() + File.separator + "hybridv3";
            FileUtils.copyFolder(filePath, hybridv3Path);
            Hybridv3LogUtils.log(tag, "copyHybridDirFromSDCardToInternal.From:" + filePath + ";To:" + hybridv3Path);
        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, "copyHybridDirFromSDCardToInternal exception...");
        }
    }

    /**
     * Installs the package named by the channel, then builds the path as work path plus channel
     * name. The map is captured by the runnable and gains a guid later on the worker thread;
     * install errors are caught and logged.
     */
    public void gotoChannelByChannelName(final String channelName) {
        try {
            //安装channel对应的包
            PackageInstallManager.installPackageForProduct(channelName);
            final Map<String, String> map = new HashMap<String, String>();
            map.put("channelName", channelName);
            map.put("path", FileUtils.getHybridWorkPath() + map.get("channelName"));
            JSCoreWorker.getInstance().work(new Runnable() {
                @Override
                public void run() {
                    jscoreGoChannel(map);
                }
            });
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "gotoChannelByPath exception. channelName is:" + channelName, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns at once on an empty channel name or work path. A shortPath that lacks the work path
     * W gets it prefixed, so "flight/a.html" becomes W + "flight/a.html". A null shortPath throws,
     * and the outer catch logs it.
     */
    public void gotoChannelByPath(String channelName, final String path, String shortPath) { //一般为hybridv3目录下的
        try {
            if (channelName == null || channelName.length() <= 0) {
                return;
            }
            final String raw = FileUtils.getHybridWorkPath();
            if (TextUtils.isEmpty(raw)) {
                return;
            }
            if (!shortPath.contains(raw)) {
                shortPath = raw + shortPath;
            }
            final Map<String, String> map = new HashMap<String, String>();
            map.put("channelName", channelName);
            map.put("originPath", path);
            map.put("path", shortPath);
            JSCoreWorker.getInstance().work(new Runnable() {
                @Override
                public void run() {
                    jscoreGoChannel(map);
                }
            });
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "gotoChannelByPath exception. channelName is:" + channelName + ";originUrl is:" + path + ";targetUrl is:" + shortPath, e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the JSCore worker thread. It marks the core active, adds its guid to the map and
     * sends channelload. With no JSCore available, the request is logged and dropped.
     */
    private void jscoreGoChannel(Map<String, String> map) {

        JSCore jsCore = JSCoreHelper.getInstance().getJSCoreInstance();
        if (jsCore != null) {
            jsCore.setmActive(true);
            map.put("guid", jsCore.getmGuid());
            sendToDebugIDE(jsCore, "channelload", new JSONObject(map));
        } else {
            //TODO 如果没有JSCore,应该在JSCoreWorker中增加一个创建
            Hybridv3LogUtils.log(tag, "No clear JSCore, please releaseAllJSCore.");
            return;
        }
    }

    //handle path
    private String wrapToShortPath(String shortPath) {
        // Null or empty input is returned unchanged.
        if (shortPath != null && shortPath.length() > 0) {
            //过长的目录需要转成相对路径
            String raw = FileUtils.getHybridWorkPath();
            if (!StringUtil.emptyOrNull(raw) && shortPath.contains(raw)) {
                int index = shortPath.indexOf(raw);
                shortPath = shortPath.substring(index + raw.length());
            }
        }
        Hybridv3LogUtils.log(tag, "wrapToShortPath return path is:" + shortPath);
        return shortPath;
    }

    //解析channelname
    private String getChannelName(String shortPath) {
        String channelName = "";
        if (shortPath != null && shortPath.length() > 0) {
            shortPath = wrapToShortPath(shortPath);
            // For example, "/flight/a" splits into ["", "flight", "a"] and gives "flight", while
            // "flight/a" gives "flight". A lone "/" splits into an empty array, so the result
            // stays "".
            String[] shortPathLetters = shortPath.split("/");
            if (shortPath.startsWith("/")) { //如果开头是"/" 第一个需要跳过
                if (shortPathLetters.length >= 2)
                    channelName = shortPathLetters[1];
            } else
                channelName = shortPathLetters[0];
        }
        return channelName;
    }

    //获取当前的Config
    private String gethybrid3Config() {
        // Returns the URL_Mapping string from the hybrid_v3_config category, or "" when the model
        // or JSON is missing or anything throws.
        String config = "";
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("hybrid_v3_config");
            if (configModel != null) {
                JSONObject configJson = configModel.configJSON();
                if (configJson != null) {
                    config = configJson.optString("URL_Mapping", "");
                }
            }
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "gethybrid3Config exception.", e);
            e.printStackTrace();
        }
        return config;
    }

    //从Config中匹配path
    public String getUrlMappedPage(String path) {
        // The config is a JSON array of {match, path} objects. Every entry is tested and a later
        // hit overwrites an earlier one, so the last matching entry wins. With
        // [{"match":"^flight/","path":"flight/index.html?HY3TYPE=1"}], the input W + "flight/list"
        // shortens to "flight/list" and maps to that path. Entries with an empty match or path are
        // skipped.
        String ret = "";
        String paths = wrapToShortPath(path);
        String knownHybridPaths = gethybrid3Config();
        if (!TextUtils.isEmpty(knownHybridPaths)) {
            JSONArray urls = null;
            try {
                urls = new JSONArray(knownHybridPaths);
                for (int i = 0; i < urls.length(); i++) {
                    JSONObject element = urls.optJSONObject(i);
                    if (element != null) {
                        String match = element.optString("match", "");
                        String matchPath = element.optString("path", "");
                        if (match.length() > 0 && matchPath.length() > 0) {
                            // The "match" value is a regular expression searched with find(), so
                            // it may hit anywhere in the short path unless anchored; an invalid
                            // pattern is logged and that entry is skipped.
                            try {
                                Pattern p = Pattern.compile(match);
                                Matcher m = p.matcher(paths);
                                boolean isMatch = m.find();
                                if (isMatch) {
                                    ret = matchPath;
                                }
                            } catch (PatternSyntaxException e) {
                                Hybridv3LogUtils.log(tag, "isHybrid3 invalid match pattern. path is:" + paths, e);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // If the array cannot be parsed at all, ret is still "", so the URL counts as
                // unmapped.
                Hybridv3LogUtils.log(tag, "isHybrid3 parse JSON maping exception. path is:" + paths, e);
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Started from the shared foundation context, which need not be an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is added before startActivity.
     */
    public void goHybrid3Loading(String channelName, String sourceUrl, String targetUrl) {
        Intent intent = new Intent(FoundationContextHolder.getContext(), Hybridv3LoadingActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("channelName", channelName);
        intent.putExtra("originUrl", sourceUrl);
        intent.putExtra("targetUrl", targetUrl);
        FoundationContextHolder.getContext().startActivity(intent);
    }


    //判断url是否支持Hybrid3
    public boolean isSupportHybrid3(String url) {
        // Uses the same test as the first stage of handlePath: either the marker is in the URL
        // itself, or it is in the mapped page path.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("HY3TYPE=1")) {
            return true;
        }
        String pagePath = getUrlMappedPage(url);
        if (pagePath.contains("HY3TYPE=1")) {
            return true;
        }
        return false;
    }

    //新的handle场景,可以是URLmapping和Channel
    public void handlePath(String oldpath) {
        // When the marker is in the original URL, the channel comes from that URL; otherwise it
        // comes from the mapped path.
        if (TextUtils.isEmpty(oldpath)) {
            return;
        }
        try {
            String path = oldpath;
            //首先用资源定位符匹配
            if (!path.contains("HY3TYPE=1")) {
                path = getUrlMappedPage(path);
                if (!path.contains("HY3TYPE=1")) {
                    return;
                }
            }
            //从URLMaping再解析Channel值
            String channelName = getChannelName(path);
            if (!TextUtils.isEmpty(channelName)) {
                // needUpdateHybridPackage runs first and may start an install. When it returns
                // true, jsCoreWebviewInitSucceed is not evaluated, so initialized is left
                // untouched on that branch.
                if (needUpdateHybridPackage(channelName, oldpath) || !jsCoreWebviewInitSucceed()) {
                    //有问题需要重新设定这个路径,跳转走悬浮窗Loading. 保证最新的包已经拉起,然后直到JSCore和Webview均初始化好
                    goHybrid3Loading(channelName, oldpath, path);
                } else {
                    //JSCore和Webview准备好了,可以直接进行跳转
                    gotoChannelByPath(channelName, oldpath, path);
                }
            }
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "handlePath exception. path is:" + oldpath, e);
            e.printStackTrace();
        }
    }

    //假设channelName和path一一对应
    private boolean needUpdateHybridPackage(String productName, String path) {

        // The product counts as in use by checking the webapp absolute path joined with the
        // original URL, not with the mapped path.
        boolean productInUse = PackageCacheUtil.isProductInUse(PackageUtil.getHybridWebappAbsolutePath() + path);
        boolean containKnownPackageProductName = PackageManager.hasCachedResponsePackageModelFroProductName(productName);

        // Decision table: a cached package response and in use gives false; cached but not in use
        // gives true, which leads to the loading activity; no cached response triggers an install
        // when not in use, then returns true only if the product work directory is still missing.
        if (containKnownPackageProductName && productInUse)
            return false;
        else if (containKnownPackageProductName && !productInUse) {
            return true;
        } else {
            if (!productInUse) {
                PackageInstallManager.installHybridPackagesForProduct(FoundationContextHolder.context, productName);
            }
            if (PackageUtil.isExistWorkDirForProduct(productName)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void sendToDebugIDE(JSCore jscore, String eventName, JSONObject json) {
        try {
            JSONObject sendObj;
            String execJS;
            // Debug branch, taken when debug status is on and eventName is non-null. It sends
            // {"fnName":"__trigger","args":[eventName,json]} to the debug client and, for
            // channelload, marks the core Ready, which the JS branch does not do. Any exception in
            // either branch is swallowed after a stack trace.
            if (Hybridv3LogClient.getHybrid3DebugStatus() && eventName != null) {//Debug模式
                sendObj = new JSONObject();
                sendObj.put("fnName", "__trigger");
                JSONArray args = new JSONArray();
                args.put(eventName);
                args.put(json);
                sendObj.put("args", args);
                Hybridv3LogClient.instance().send(sendObj.toString());
                if ("channelload".equals(eventName)) {
                    jscore.setmStatus(InstanceState.Ready);
                }
            } else {
                // eventName is placed inside single quotes unescaped, so it must not contain a quote;
                // json is inserted as a JS object literal.
                execJS = String.format("CLIB.__trigger('%s',%s)", eventName, json.toString());
                Hybridv3LogUtils.log(tag, eventName + " callback is:" + execJS);
                Hybridv3JSCoreWrapper.getInstance().execJSWithContext(jscore.getmJscore(), execJS);
            }

        } catch (Exception ign) {
            ign.printStackTrace();
        }
    }

    /**
     * Same routing as the overload above, with callbackId added as a second argument. In the JS
     * branch it is also wrapped in single quotes as a string, and this overload never changes the
     * core status.
     */
    public void sendToDebugIDE(JSCore jscore, String eventName, String callbackId, JSONObject json) {
        try {
            JSONObject sendObj;
            String execJS;
            if (Hybridv3LogClient.getHybrid3DebugStatus() && eventName != null) {//Debug模式
                sendObj = new JSONObject();
                sendObj.put("fnName", "__trigger");
                JSONArray args = new JSONArray();
                args.put(eventName);
                args.put(callbackId);
                args.put(json);
                sendObj.put("args", args);
                Hybridv3LogClient.instance().send(sendObj.toString());
            } else {
                execJS = String.format("CLIB.__trigger('%s','%s',%s)", eventName, callbackId, json.toString());
                Hybridv3LogUtils.log(tag, eventName + " callback is:" + execJS);
                Hybridv3JSCoreWrapper.getInstance().execJSWithContext(jscore.getmJscore(), execJS);
            }
        } catch (Exception ign) {
            ign.printStackTrace();
        }
    }

    /**
     * error and result go through formatJSParam and are spliced in as raw JS source. A null prints
     * as null, and a plain String is inserted unquoted, so a caller wanting a JS string must pass
     * it already quoted.
     */
    public void sendToDebugIDE(JSCore jscore, String eventName, String callbackId, Object error, Object result) {
        //send execute command to client app
        try {
            JSONObject sendObj = null;
            String execJS = null;
            if (Hybridv3LogClient.getHybrid3DebugStatus() && eventName != null) {//Debug模式
                sendObj = new JSONObject();
                sendObj.put("fnName", "__trigger");
                JSONArray args = new JSONArray();
                args.put(eventName);
                args.put(callbackId);
                args.put(error);
                args.put(result);
                sendObj.put("args", args);
                Hybridv3LogClient.instance().send(sendObj.toString());
            } else {
                execJS = String.format("CLIB.__trigger('%s','%s',%s,%s)", eventName, callbackId, formatJSParam(error), formatJSParam(result));
                Hybridv3LogUtils.log(tag, eventName + " callback is:" + execJS);
                Hybridv3JSCoreWrapper.getInstance().execJSWithContext(jscore.getmJscore(), execJS);
            }
        } catch (Exception ign) {
            ign.printStackTrace();
        }
    }

    /**
     * Returns JSON text for a JSONObject and String.valueOf for anything else. For example,
     * Integer 3 gives "3", Boolean true gives "true", and a JSONArray also gives its JSON text.
     */
    private String formatJSParam(Object param) {
        if (param == null)
            return null;
        if (param instanceof JSONObject)
            return ((JSONObject) param).toString();
        else
            return String.valueOf(param);
    }

    /**
     * Holds the single instance; it is created when getInstance first touches this class.
     */
    private static class Hybridv3ManagerHolder {
        private static Hybridv3Manager INSTANCE = new Hybridv3Manager();
    }
}
