/*
 * Gives React Native callers device-level operations: checking which apps in a list are installed,
 * logging the installed app list, and forcing the activity into portrait or landscape. The install
 * check and both orientation changes run on the UI thread through ThreadUtils, while logging runs
 * on the calling thread. Callbacks carry a status map from CRNPluginManager, and the orientation
 * methods never invoke their callback.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.appinfo.AppInfoManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

public class CRNDevicePlugin implements CRNPlugin {
    @ProguardKeep
    public static class AppInstallStatusParams {
        public List<String> list;
    }

    @CRNPluginMethod("getAppsInstallStatus")
    public void getAppsInstallStatus(final Activity activity, final String functionName, final ReadableMap param, final Callback callback) {
        // Parsing and the install checks both run inside the UI-thread runnable, so the callback
        // fires later, from that thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AppInstallStatusParams params = ReactNativeJson.convertToPOJO(param, AppInstallStatusParams.class);
                // A null or empty list is reported as a failure with the message list is null.
                if (params.list == null || params.list.isEmpty()) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(functionName, "list is null"));
                } else {
                    WritableMap result = new WritableNativeMap();
                    for (String packageName : params.list) {
                        // Each package name becomes a key holding its installed flag, so a
                        // repeated name keeps a single key.
                        result.putBoolean(packageName, DeviceUtil.isAppInstalled(activity, packageName));
                    }
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(functionName), result);
                }
            }
        });
    }

    @Override
    public String getPluginName() {
        return "Device";
    }

    @CRNPluginMethod("logInstalledAppList")
    public void logInstalledAppList(final Activity activity, String name, ReadableMap params, Callback callback){
        AppInfoManager.getInstance().logInstalledAppList();
        // The callback is optional here, and the logging has already run before this check.
        if(callback != null){
            callback.invoke(CRNPluginManager.buildSuccessMap(name));
        }
    }

    /**
     * 强制切换为竖屏
     */
    @CRNPluginMethod("resetOrientation")
    public void resetOrientation(final Activity activity, String name, ReadableMap params, Callback callback){
        // With a null activity the request does nothing, and no callback is sent either way.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity != null){
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * 强制切换为横屏
     */
    @CRNPluginMethod("forceLandscape")
    public void forceLandscape(final Activity activity, String name, ReadableMap params, Callback callback){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity != null){
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }
}
