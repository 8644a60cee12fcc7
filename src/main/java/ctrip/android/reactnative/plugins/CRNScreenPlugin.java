/*
 * Exposes screen-brightness actions to React Native under the plugin name "Screen". The adjust,
 * reset and set actions run their brightness change on the UI thread and report success from
 * there. getScreenBrightness reads the value on the calling thread and returns it as an extra
 * callback argument. Each action reports failure through CRNPluginManager with the exception
 * message.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.util.CTBrightnessUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CRNScreenPlugin implements CRNPlugin{
    @Override
    public String getPluginName() {
        return "Screen";
    }

    @CRNPluginMethod("adjustScreenBrightnessForQRCode")
    public void adjustScreenBrightnessForQRCode(final Activity activity, final String function, final ReadableMap param, final Callback callback){
        // The try covers only scheduling the task; an exception thrown later inside run() happens
        // outside this block and produces no failure callback.
        try{
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        CTBrightnessUtil.setScreenBrightnessForCRN(activity);
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, ex.getMessage()));
        }
    }

    @CRNPluginMethod("getScreenBrightness")
    public void getScreenBrightness(final Activity activity, final String function, final ReadableMap param, final Callback callback){
        try{
            // Read directly on the calling thread with no UI-thread hop; the float is passed as
            // the value after the success map.
            float brightness = DeviceUtil.getScreenBrightness(activity);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), brightness);
        }catch (Exception ex){
            ex.printStackTrace();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, ex.getMessage()));
        }
    }

    @CRNPluginMethod("resetScreenBrightness")
    public void resetScreenBrightness(final Activity activity, final String function, final ReadableMap param, final Callback callback){
        try{
            // As with the QR-code adjustment, success is reported from the UI thread once the
            // reset call has returned.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CTBrightnessUtil.resetScreenBrightness(activity);
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, ex.getMessage()));
        }
    }

    @CRNPluginMethod("setScreenBrightness")
    public void setScreenBrightness(final Activity activity, final String function, final ReadableMap param, final Callback callback){
        try{
            // The cast narrows the double to float, for example 0.8 becomes 0.8f, before it is
            // captured by the UI-thread task.
            final float brightness = (float) param.getDouble("brightness");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "brightness" is read before the task is posted, so a missing key fails
                    // inside the surrounding catch and a failure callback is sent.
                    DeviceUtil.setScreenBrightness(activity, brightness);
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, ex.getMessage()));
        }
    }

}
