/*
 * Exposes device, app and package utilities to web pages in an H5 container through
 * JavascriptInterface methods. Each bridge method parses its raw argument into an H5URLCommand,
 * posts the work to mHandler, and ends by calling callBackToH5 with the command's callback tag and
 * a result object, string or null. Activity, fragment and context access all happens inside those
 * posted runnables, through the fields h5Activity, h5Fragment and mContext inherited from
 * H5Plugin. The static helper getHybridVersion merges in-app and downloaded package records into
 * one JSON array for showHybridVersion.
 */
package ctrip.android.view.h5v2.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.basebusiness.appinfo.AppInfoManager;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageDBUtil;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5BaseUtilPlugin extends H5Plugin {

    /**
     * Log tag used by the LogUtil.e calls in getInstalledAppList and logInstalledAppList.
     */
    public static String TAG = "Util_a";
    /**
     * Builds one JSON object per package name, plus a trailing environment entry. For example, if
     * in-app A has pkgId a1, and downloads have A with a2 and B with b1, the result is A with over
     * a1 and nver and pkgId a2; B with over "0" and nver and pkgId b1; then
     * {"name":"envd","over":env}.
     */
    private static JSONArray getHybridVersion() {
        //1.getDownloaded
        ArrayList<PackageModel> downloadedList = PackageDBUtil.getAllDownloadedHistoryModelList();
        // 2.getInApp
        ArrayList<PackageModel> inAppList = PackageUtil.getInAppPackagesVersionConfigV2();
        // Keyed by productName, so a repeated in-app name keeps the last model put.
        Map<String, PackageModel> inappMap = new HashMap<String, PackageModel>();
        for (PackageModel model : inAppList) {
            inappMap.put(model.productName, model);
        }
        //3.merge
        ArrayList<String> names = new ArrayList<String>();
        // In-app names come first, in HashMap key order, which is not defined.
        names.addAll(inappMap.keySet());
        Map<String, PackageModel> downloadedMap = new HashMap<String, PackageModel>();
        for (PackageModel model : downloadedList) {
            // A later downloaded model with the same name replaces an earlier one. A null name is
            // still stored here but is kept out of names, so it never yields an entry.
            downloadedMap.put(model.productName, model);
            if (model.productName != null && !names.contains(model.productName)) {
                names.add(model.productName);
            }
        }
        //4.JSON wrap
        JSONArray jsonArray = new JSONArray();
        for (String name : names) {
            PackageModel downloadedModel = downloadedMap.get(name);
            PackageModel inAppModel = inappMap.get(name);
            String nver = null;
            String over = null;
            String url = null;
            if (inAppModel != null) {
                // over holds the in-app pkgId and becomes "0" below when there is no in-app
                // record.
                over = inAppModel.getPkgId();
            }
            try {
                JSONObject jsonObject = new JSONObject();
                if (over == null) {
                    over = "0";
                }

                if (downloadedModel != null) {
                    // The nver key is written only for downloaded packages. A package that is only
                    // in-app gets no nver key, an empty pkgId and an empty url.
                    nver = downloadedModel.getPkgId();
                    url = downloadedModel.pkgURL;
                    jsonObject.put("nver", nver);
                } else {
                    nver = "";
                    url = "";
                }
                jsonObject.put("pkgId", nver);
                jsonObject.put("name", name);
                jsonObject.put("over", over);
                // A downloaded model whose pkgURL is null still reports url as an empty string.
                jsonObject.put("url", url == null ? "" : url);

                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Appended after all package entries, so callers find the environment as the last element,
        // named "envd".
        String envd = PackageUtil.getInAppPackageEnv();
        JSONObject envObject = new JSONObject();
        try {
            envObject.put("name", "envd");
            envObject.put("over", envd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(envObject);

        return jsonArray;
    }

    /**
     * Packs the connectivity flag and network type string into {"hasNetwork", "networkType"}. A
     * JSON failure is only printed, and the object is returned as filled so far.
     */
    public static JSONObject getNetworkInfo() {
        boolean isConnectedToNetwork = NetworkStateUtil.checkNetworkState();
        String networkType = NetworkStateUtil.getNetworkTypeInfo();
        JSONObject networkInfo = new JSONObject();
        try {
            networkInfo.put("hasNetwork", isConnectedToNetwork);
            networkInfo.put("networkType", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    /**
     * Stores the page's callbackString in H5Global before finishing the activity, so it is set by
     * the time the previous screen resumes.
     */
    @JavascriptInterface
    public void backToLast(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                String callbackString = "";
                boolean isDeleteH5Page = false;
                if (argumentJO != null) {
                    callbackString = argumentJO.optString("callbackString", "");
                    isDeleteH5Page = argumentJO.optBoolean("isDeleteH5Page", false);
                    // Runs only when arguments parsed. Otherwise the global value is left as it
                    // was.
                    H5Global.h5WebViewCallbackString = callbackString;

                }
                if (h5Activity != null) {
                    h5Activity.finish();
                    // overridePendingTransition(0, 0) right after finish suppresses the exit
                    // animation when isDeleteH5Page is true.
                    if (isDeleteH5Page)
                        h5Activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Answers {"isInstalledApp": boolean} for one package name. A missing name is checked as an
     * empty string.
     */
    @JavascriptInterface
    public void checkAppInstallStatus(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                JSONObject jo = null;
                try {
                    String packageName = argumentJO.optString("packageName", "");
                    boolean isInstalledApp = DeviceUtil.isAppInstalled(mContext, packageName);
                    jo = new JSONObject();
                    jo.put("isInstalledApp", isInstalledApp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If building the JSON failed, jo may be null, and the page still gets a callback.
                callBackToH5(cmd.getCallbackTagName(), jo);
            }
        });
    }

    /**
     * Returns an object keyed by package name. For instance ["com.a","com.b"] yields
     * {"com.a":true,"com.b":false}, and repeated names collapse into one key.
     */
    @JavascriptInterface
    public void checkAppsInstallStatus(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                JSONObject jo = null;
                try {
                    jo = new JSONObject();
                    // A missing packageIdList throws JSONException, which is caught below, so the
                    // page receives an empty object.
                    JSONArray packageNameList = argumentJO.getJSONArray("packageIdList");
                    for (int i = 0; i < packageNameList.length(); i++) {
                        String packageName = packageNameList.get(i).toString();
                        boolean isInstalledApp = DeviceUtil.isAppInstalled(mContext, packageName);
                        jo.put(packageName, isInstalledApp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), jo);
            }
        });
    }

    /**
     * Posts nothing but a callback with a null result.
     */
    @JavascriptInterface
    public void checkHijack(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }


    /**
     * Uses H5Util.getNetworkInfo, not the static method of the same name in this class.
     */
    @JavascriptInterface
    public void checkNetworkStatus(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackToH5(cmd.getCallbackTagName(), H5Util.getNetworkInfo());
            }
        });
    }

    /**
     * Writes copyString to the system clipboard, announces it with a local broadcast, then calls
     * back with null.
     */
    @JavascriptInterface
    public void copyToClipboard(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                try {
                    // optString returns an empty string when the key is absent, so the broadcast
                    // below is sent even then.
                    String copyString = argumentJO.optString("copyString");
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null)
                        cm.setText(copyString);

                    if (copyString != null) {
                        // Listeners registered with LocalBroadcastManager for
                        // "TAG_COPY_STRING_BROADCAST" read the text from the extra "copyString".
                        Intent intent = new Intent("TAG_COPY_STRING_BROADCAST");
                        intent.putExtra("copyString", copyString);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Kept outside the try, so the callback happens even if the clipboard or broadcast
                // step throws.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });

    }

    /**
     * Echoes the requested packageName beside fixed version fields, without reading any package
     * store.
     */
    @JavascriptInterface
    public void getHybridPackageInfo(String callbackUrl) {
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                String packageName = argumentJO.optString("packageName", "");

                JSONObject jo = new JSONObject();
                try {
                    jo.put("isPkgExist", true);
                    jo.put("packageName", packageName);
                    jo.put("inUsePkgVersion", 1111);
                    jo.put("inAppPkgVersion", 1111);
                    jo.put("requestPkgVersion", 1111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cmd != null)
                    callBackToH5(cmd.getCallbackTagName(), jo);

            }
        });
    }

    /**
     * Builds the command with the H5URLCommand class from the ctrip.android.view.h5.plugin
     * package, not this package's class.
     */
    @JavascriptInterface
    public void getInstalledAppList(String callbackUrl) {
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = null;
                try {
                    jsonObj = AppInfoManager.getInstance().getInstalledAppList();
                    // On any exception the page is called back with null instead of the list.
                    callBackToH5(cmd.getCallbackTagName(), jsonObj);
                } catch (Exception e) {
                    LogUtil.e(TAG, "getInstalledAppList exception", e);
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });
    }

    /**
     * Reports {"screen_brightness": value} as read from the current activity.
     */
    @JavascriptInterface
    public void getScreenBrightness(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Activity != null) {
                    JSONObject jsonObject = null;
                    try {
                        double value = DeviceUtil.getScreenBrightness(h5Activity);
                        jsonObject = new JSONObject();
                        jsonObject.put("screen_brightness", value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sits inside the h5Activity check, so no callback is sent when there is no
                    // activity.
                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                }
            }
        });
    }

    /**
     * Forwards page log text to H5ConsoleUtils, and only in the test environment.
     */
    @JavascriptInterface
    public void h5Log(String params) {
        writeLog(params);
        if (Env.isTestEnv()) {
            H5URLCommand urlCommand = new H5URLCommand(params);
            // Arguments are parsed on the calling thread. Only the console writes are posted to
            // mHandler.
            final JSONObject jsonObject = urlCommand.getArgumentsDict();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String log = jsonObject.optString("log");
                        String result = jsonObject.optString("result");
                        if (!StringUtil.emptyOrNull(log)) {
                            // log and result are each sent as a separate line, and only when
                            // non-empty.
                            H5ConsoleUtils.sendConsoleLog(log + "\n");
                        }
                        if (!StringUtil.emptyOrNull(result)) {
                            H5ConsoleUtils.sendConsoleLog(result + "\n");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Hides the fragment's loading view, when there is a fragment, before confirming to the page.
     */
    @JavascriptInterface
    public void h5PageFinishLoading(String command) {
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Fragment != null) {
                    h5Fragment.hideLoadingView();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Reads the event and description strings. A missing key throws JSONException, which is only
     * printed, and the callback is still sent.
     */
    @JavascriptInterface
    public void logEvent(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                try {
                    argumentJO.getString("event");
                    argumentJO.getString("description");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Calls back with the plain string "success" or "failed" rather than a JSON object.
     */
    @JavascriptInterface
    public void logInstalledAppList(String callbackUrl) {
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfoManager.getInstance().logInstalledAppList();
                    callBackToH5(cmd.getCallbackTagName(), "success");
                } catch (Exception e) {
                    LogUtil.e(TAG, "logInstalledAppList exception", e);
                    callBackToH5(cmd.getCallbackTagName(), "failed");
                }
            }
        });

    }

    @JavascriptInterface
    public void notifyBridgeJSReady(final String command) {
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Records the "o_app_ready" dev trace each time the page reports its bridge script
                // is ready.
                UBTLogUtil.logDevTrace("o_app_ready", null);

                if (cmd != null)
                    callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Parses brightness as a float, for example "0.5", and applies it to the current activity.
     */
    @JavascriptInterface
    public void setScreenBrightness(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                String brightness = argumentJO.optString("brightness", "");
                if (h5Activity != null) {
                    try {
                        // An absent argument gives an empty string, so Float.valueOf throws
                        // NumberFormatException. That is caught, and the callback below still
                        // runs.
                        DeviceUtil.setScreenBrightness(h5Activity, Float.valueOf(brightness));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // As with getScreenBrightness, no callback is sent without an activity.
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });

    }

    @JavascriptInterface
    public void showHybridVersion(String callbackUrl) {
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The hybrid version array is built on the handler's thread, inside the posted
                // runnable.
                JSONArray hybridVersion = getHybridVersion();
                if (cmd != null)
                    callBackToH5(cmd.getCallbackTagName(), hybridVersion);
            }
        });
    }

    @JavascriptInterface
    public void showToast(String callbackUrl) {
        writeLog(callbackUrl);
        final H5URLCommand cmd = new H5URLCommand(callbackUrl);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentJO = cmd.getArgumentsDict();
                // An absent toast key shows an empty long-duration toast. The callback follows at
                // once, without waiting for the toast.
                Toast.makeText(mContext, argumentJO.optString("toast", ""), Toast.LENGTH_LONG).show();
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

}
