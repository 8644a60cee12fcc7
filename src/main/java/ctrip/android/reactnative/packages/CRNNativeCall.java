/*
 * Routes JavaScript calls to named native plugins through CRNPluginManager with the current
 * activity, and handles errors that JS reports for the page. errorHandler logs the error, then
 * either reopens the activity with its own intent, when it is a CRNBaseActivity whose JS has
 * loaded, or just closes it.
 */
package ctrip.android.reactnative.packages;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

public class CRNNativeCall extends ReactContextBaseJavaModule {
    public CRNNativeCall(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void callNative(final String pluginName, final String methodName, final ReadableMap readableMap) {
        LogUtil.e("PayTest:callNative:" + pluginName + "_" + methodName);
        CRNPluginManager.get().invokeCallback(getCurrentActivity(), pluginName, methodName, readableMap, null);
    }

    @ReactMethod
    public void callNativeWithCallback(final String pluginName, final String methodName, final ReadableMap readableMap, Callback callback) {
        LogUtil.e("PayTest:callNativeWithCallback:" + pluginName + "_" + methodName);
        try {
            CRNPluginManager.get().invokeCallback(getCurrentActivity(), pluginName, methodName, readableMap, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void errorHandler(final ReadableMap readableMap) {
        // The error is logged before the activity check, so it is recorded even when there is no
        // current activity.
        UBTLogUtil.logDevTrace("dev_crn_error", ReactNativeJson.toHashMap(readableMap));
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        boolean isJSLoaded = false;
        if (getCurrentActivity() instanceof CRNBaseActivity) {
            isJSLoaded = ((CRNBaseActivity) getCurrentActivity()).isJSLoaded();
        }
        // Finishing and then starting the same intent recreates the page; activities of any other
        // type count as not loaded and are only finished.
        if (isJSLoaded) {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @Override
    public String getName() {
        return "CRNNativeCall";
    }
}
