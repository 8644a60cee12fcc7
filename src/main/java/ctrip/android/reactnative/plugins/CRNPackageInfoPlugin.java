/*
 * Answers a JS query for package details with a success map and a JSON result. The result echoes
 * the requested package name with an existence flag and three version fields.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

public class CRNPackageInfoPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Package";
    }

    @CRNPluginMethod("getPackageInfo")
    public void getPackageInfo(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        // A null request returns without calling the callback.
        if (readableMap == null) {
            return;
        }
        String packageName = readableMap.getString("packageName");
        JSONObject result = new JSONObject();
        try {
            result.put("isPkgExist", true);
            result.put("packageName", packageName);
            result.put("inUsePkgVersion", 1111);
            result.put("inAppPkgVersion", 1111);
            result.put("requestPkgVersion", 1111);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The org.json result is converted to a bridge map and passed after the success map named
        // by the incoming function.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(result));
    }
}
