/*
 * Gives a web view page a set of utility commands: each JavascriptInterface method parses its
 * command string into an H5URLCommand, posts the work to mHandler, reads the argument dictionary
 * there, and usually answers through callBackToH5 under the command's callback tag. The activity,
 * context, fragment, web view and handler used below are inherited from H5Plugin. A reply is a
 * JSONObject, a JSONArray, a plain string or null. The static getHybridVersion merges the in-app
 * and downloaded package lists for showHybridVersion, and getNetworkInfo packs connectivity state
 * into a JSON object.
 */
package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.appinfo.AppInfoManager;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageDBUtil;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5BaseUtilPlugin extends H5Plugin {

    /**
     * Used as the LogUtil tag by getInstalledAppList and logInstalledAppList; it is public, static
     * and not final.
     */
    public static String TAG = "Util_a";

    public H5BaseUtilPlugin() {
    }

    public H5BaseUtilPlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5BaseUtilPlugin(H5WebView h5WebView) {
        super(h5WebView);
    }

    /**
     * Returns one object per package name found in either the in-app config or the download
     * history, followed by a final "envd" entry. Both maps are keyed by productName, so if a list
     * holds two models with the same name, the later model replaces the earlier one.
     */
    private static JSONArray getHybridVersion() {
        // 离线包版本
        ArrayList<PackageModel> allDownloadedHistoryModelList = PackageDBUtil.getAllDownloadedHistoryModelList();  // 获取本地all 版本
        ArrayList<PackageModel> inAppPackagesModelList = PackageUtil.getInAppPackagesVersionConfigV2(); // 获取内置版本

        // 以内置离线包配置版本为主版本，下载的离线包次之
        HashMap<String, PackageModel> packageModelsInConfs = new HashMap<>();
        for (PackageModel model : inAppPackagesModelList) {
            packageModelsInConfs.put(model.productName, model);
        }

        // 把内置配置里面的离线包名存入集合
        ArrayList<String> offlineNames = new ArrayList(packageModelsInConfs.keySet());

        HashMap<String, PackageModel> packageModelsInDownload = new HashMap<>();
        for (PackageModel model : allDownloadedHistoryModelList) {
            packageModelsInDownload.put(model.productName, model);
            // 把配置文件不存在的离线包名存入集合
            if (model.productName != null && !offlineNames.contains(model.productName)) {
                offlineNames.add(model.productName);
            }
        }

        // 遍历离线包名，比较当前版本和下来版本
        JSONArray jsonArray = new JSONArray();
        for (String productName : offlineNames) {
            PackageModel packageModelInDownload = packageModelsInDownload.get(productName);
            PackageModel packageModelInConf = packageModelsInConfs.get(productName);
            // "over" is the in-app pkgId, or "0" when the name has no config entry or that entry's
            // pkgId is null.
            String over = null;
            if (packageModelInConf != null)
                over = packageModelInConf.getPkgId();
            try {
                JSONObject jsonObject = new JSONObject();
                if (over == null)
                    over = "0";
                String pkgId = "";
                String nver = "";
                String pkgURL = "";
                // Only a downloaded entry adds "nver", and it holds the same getPkgId value as
                // "pkgId". Example: a name found only in downloads, with pkgId "5" and url u,
                // yields {"nver":"5","pkgId":"5","name":...,"over":"0","url":u}. A name found only
                // in the config keeps pkgId "" and url "" and has no "nver".
                if (packageModelInDownload != null) {
                    pkgId = packageModelInDownload.getPkgId();
                    pkgURL = packageModelInDownload.pkgURL;
                    nver = packageModelInDownload.getPkgId();
                    jsonObject.put("nver", nver);
                }
                jsonObject.put("pkgId", pkgId);
                jsonObject.put("name", productName);
                jsonObject.put("over", over);
                // A null value would make JSONObject.put drop the "url" key, so null is turned
                // into "" to keep the key present.
                if (pkgURL == null)
                    pkgURL = "";
                jsonObject.put("url", pkgURL);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 把环境也放进去
        String packageEnv = PackageUtil.getInAppPackageEnv();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "envd");
            jsonObject.put("over", packageEnv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        return jsonArray;
    }


    /**
     * Produces {"hasNetwork":bool,"networkType":string}; a null type string leaves the
     * "networkType" key out.
     */
    public static JSONObject getNetworkInfo() {
        boolean hasNetwork = NetworkStateUtil.checkNetworkState();
        String networkType = NetworkStateUtil.getNetworkTypeInfo();
        JSONObject networkInfo = new JSONObject();
        try {
            networkInfo.put("hasNetwork", hasNetwork);
            networkInfo.put("networkType", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    @JavascriptInterface
    public void backToLast(final String command) {
        writeLog(command);
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page never gets a callback from this command. The activity just finishes,
                // and the only data passed on is the string below.
                boolean isDeleteCrrentPage = false;
                JSONObject jsonObject = cmd.getArgumentsDict();
                if (jsonObject != null) {
                    String callbackString = jsonObject.optString("callbackString", "");
                    isDeleteCrrentPage = jsonObject.optBoolean("isDeleteH5Page", false);
                    // 回传字符串
                    H5Global.h5WebViewCallbackString = callbackString;
                }
                if (h5Activity != null) {
                    h5Activity.finish();
                    // Passing 0 and 0 to overridePendingTransition right after finish turns off
                    // the exit animation, but only when isDeleteH5Page is true.
                    if (isDeleteCrrentPage)
                        h5Activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    // 检查应用安装
    @JavascriptInterface
    public void checkAppInstallStatus(final String command) {
        writeLog(command);
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = cmd.getArgumentsDict();
                JSONObject responseObject = null;
                try {
                    // A missing packageName is checked as "". The reply is
                    // {"isInstalledApp":bool}.
                    String packageName = jsonObject.optString("packageName", "");
                    boolean isAppInstalled = DeviceUtil.isAppInstalled(mContext, packageName);
                    responseObject = new JSONObject();
                    responseObject.put("isInstalledApp", isAppInstalled);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), responseObject);
            }
        });
    }

    /**
     * 批量检查应用安装情况
     *
     * @param command
     */
    @JavascriptInterface
    public void checkAppsInstallStatus(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command1.getArgumentsDict();
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject();
                    // getJSONArray throws when packageIdList is missing or is not an array. The
                    // exception is caught, and the reply is the object built so far, which may be
                    // empty. Example: ["a","b"] with only a installed gives {"a":true,"b":false}.
                    // Each element goes through toString, and a repeated id ends up as a single
                    // key.
                    JSONArray packageIdArray = jsonObject.getJSONArray("packageIdList");
                    int size = packageIdArray.length();
                    for (int i = 0; i < size; i++) {
                        String packageId = packageIdArray.get(i).toString();
                        boolean isAppInstalled = DeviceUtil.isAppInstalled(mContext, packageId);
                        responseObject.put(packageId, isAppInstalled);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(command1.getCallbackTagName(), responseObject);
            }
        });
    }

    /**
     * 检测网络劫持
     */
    @JavascriptInterface
    public void checkHijack(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replies with null and does not read any arguments.
                callBackToH5(command1.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 获取网络类型
     *
     * @param command
     */
    @JavascriptInterface
    public void checkNetworkStatus(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The reply holds the hasNetwork and networkType values from H5Util.
                JSONObject responseObject = H5Util.getNetworkInfo();
                callBackToH5(command1.getCallbackTagName(), responseObject);
            }
        });
    }

    /**
     * 系统剪贴板复制
     */
    @JavascriptInterface
    public void copyToClipboard(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command1.getArgumentsDict();
                try {
                    // optString with no default gives "" for a missing key, so a command without
                    // copyString copies and broadcasts an empty string.
                    String copyString = jsonObject.optString("copyString");
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null)
                        clipboardManager.setText(copyString);
                    if (copyString != null) {
                        // The text is sent only inside the app process, through
                        // LocalBroadcastManager, under the action TAG_COPY_STRING_BROADCAST with
                        // the extra copyString. Only receivers registered for that action get it.
                        Intent intent = new Intent("TAG_COPY_STRING_BROADCAST");
                        intent.putExtra("copyString", copyString);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBackToH5(command1.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 获取 App 离线包详情
     *
     * @param command
     */
    @JavascriptInterface
    public void getHybridPackageInfo(final String command) {
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = cmd.getArgumentsDict();
                String packageName = jsonObject.optString("packageName", "");
                // The reply echoes packageName and always reports isPkgExist true, with the same
                // constant in all three version fields whatever the package.
                JSONObject n = new JSONObject();
                try {
                    n.put("isPkgExist", true);
                    n.put("packageName", packageName);
                    n.put("inUsePkgVersion", 1111);
                    n.put("inAppPkgVersion", 1111);
                    n.put("requestPkgVersion", 1111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cmd != null)
                    callBackToH5(cmd.getCallbackTagName(), n);
            }
        });
    }

    /**
     * 获取设备应用信息
     */
    @JavascriptInterface
    public void getInstalledAppList(final String command) {
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject res = AppInfoManager.getInstance().getInstalledAppList();
                    // If building the list throws, the page gets null instead of the list.
                    callBackToH5(command1.getCallbackTagName(), res);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "getInstalledAppList exception", ex);
                    callBackToH5(command1.getCallbackTagName(), null);
                }
            }
        });
    }

    /**
     * 获取屏幕亮度
     *
     * @param command
     */
    @JavascriptInterface
    public void getScreenBrightness(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no activity the task sends no reply, so the page's callback never fires.
                // Otherwise the reply is {"screen_brightness":double}.
                if (h5Activity != null) {
                    double screenBrightness = DeviceUtil.getScreenBrightness(h5Activity);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("screen_brightness", screenBrightness);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(command1.getCallbackTagName(), jsonObject);
                }
            }
        });
    }

    /**
     * H5 日志
     *
     * @param command
     */
    @JavascriptInterface
    public void h5Log(final String command) {
        writeLog(command);
        // Arguments are parsed on the calling thread, and only in the test environment. Outside
        // it, the call only writes the log and does nothing more.
        if (Env.isTestEnv()) {
            final JSONObject jsonObject = new H5URLCommand(command).getArgumentsDict();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Non-empty log and result strings are each added to the fragment console on
                    // their own line. Any exception is ignored, including one caused by a null
                    // fragment. No callback is sent.
                    try {
                        String log = jsonObject.optString("log");
                        String result = jsonObject.optString("result");
                        if (!StringUtil.emptyOrNull(log))
                            h5Fragment.consoleText.append(log + "\n");
                        if (!StringUtil.emptyOrNull(result))
                            h5Fragment.consoleText.append(result + "\n");
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    // 页面加载完成
    @JavascriptInterface
    public void h5PageFinishLoading(final String command) {
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Fragment != null) {
                    h5Fragment.hideLoadingView();
                }
                // The reply is sent even when there is no fragment whose loading view could be
                // hidden.
                callBackToH5(command1.getCallbackTagName(), null);

            }
        });
    }

    /**
     * 日志上报
     *
     * @param command
     */
    @JavascriptInterface
    public void logEvent(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command1.getArgumentsDict();
                try {
                    // getString throws JSONException when a key is missing. The exception is
                    // caught, and the null reply below goes out either way.
                    jsonObject.getString("event");
                    jsonObject.getString("description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(command1.getCallbackTagName(), null);
            }
        });
    }

    @JavascriptInterface
    public void logInstalledAppList(final String command) {
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfoManager.getInstance().logInstalledAppList();
                    // The page receives the plain string "success" or "failed" instead of a JSON
                    // object.
                    callBackToH5(command1.getCallbackTagName(), "success");
                } catch (Exception ex) {
                    LogUtil.e(TAG, "logInstalledAppList exception", ex);
                    callBackToH5(command1.getCallbackTagName(), "failed");
                }
            }
        });
    }

    /**
     * bridgeJSReadyNotify通知
     *
     * @param command
     */
    @JavascriptInterface
    public void notifyBridgeJSReady(String command) {
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // The web view is told that the page's bridge script is ready before the page
                    // gets its callback.
                    mWebView.bridgeJSReadyNotifyFromJS();
                }
                if (command1 != null) {
                    callBackToH5(command1.getCallbackTagName(), null);
                }
            }
        });
    }

    /**
     * 设置屏幕亮度
     *
     * @param command
     */
    @JavascriptInterface
    public void setScreenBrightness(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command1.getArgumentsDict();
                // A missing value becomes "", and Float.valueOf then throws NumberFormatException.
                // That exception is caught and the reply is still sent. Example: "0.5" is passed
                // as 0.5f. Without an activity, nothing is set and nothing is replied.
                String brightness = jsonObject.optString("brightness", "");
                if (h5Activity != null) {
                    try {
                        DeviceUtil.setScreenBrightness(h5Activity, Float.valueOf(brightness));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(command1.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void showHybridVersion(final String command) {
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The package database and the in-app config are read again on every call, on the
                // handler's thread.
                JSONArray packages = getHybridVersion();
                if (command1 != null) {
                    callBackToH5(command1.getCallbackTagName(), packages);
                }
            }
        });
    }

    /**
     * 显示 Toast 信息
     *
     * @param command
     */
    @JavascriptInterface
    public void showToast(final String command) {
        writeLog(command);
        final H5URLCommand command1 = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command1.getArgumentsDict();
                // A missing toast key shows an empty long toast. The reply is null.
                String toast = jsonObject.optString("toast", "");
                Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                callBackToH5(command1.getCallbackTagName(), null);
            }
        });
    }
}
