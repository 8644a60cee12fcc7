/*
 * Shows and hides toasts for JavaScript. show and showWithCallback convert the params into a
 * ToastBean and post the toast to the UI thread, failing with "params error" when the conversion
 * gives null. showWithCallback answers with a token returned when the toast is shown; hide takes
 * that token back to dismiss the same toast. show answers the callback only on a parameter error.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CRNToastPlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Toast";
    }

    @CRNPluginMethod("show")
    public void show(final Activity activity, final String method, final ReadableMap param, final Callback callback) {
        final ToastBean toastBean = ReactNativeJson.convertToPOJO(param, ToastBean.class);
        if (toastBean == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(method, "params error"));
            return;
        }
        {
            // The toast is created on the UI thread, so the bridge call returns before it appears.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showToast(toastBean.text);
                }
            });
        }
    }

    @CRNPluginMethod("showWithCallback")
    public void showWithCallback(final Activity activity, final String method, final ReadableMap param, final Callback callback) {
        final ToastBean toastBean = ReactNativeJson.convertToPOJO(param, ToastBean.class);
        if (toastBean == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(method, "params error"));
            return;
        }
        {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is answered from the UI thread once the toast is showing,
                    // carrying the token that hide needs.
                    String token = CommonUtil.showToastOnUIThread(toastBean.text);
                    WritableMap writableMap = new WritableNativeMap();
                    writableMap.putString("token", token);
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(method), writableMap);
                }
            });
        }
    }

    @CRNPluginMethod("hide")
    public void hide(Activity activity, String method, ReadableMap param, Callback callback) {
        // A missing "token" fails before CommonUtil is reached.
        if (param == null ||
                !param.hasKey("token")) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(method, "params error"));
            return;
        }
        // hide runs on the caller's thread and reports success whatever the token refers to.
        CommonUtil.hideToast(param.getString("token"));
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(method));
    }

    @ProguardKeep
    private static class ToastBean {
        public String text;
        public int duration;
    }
}
