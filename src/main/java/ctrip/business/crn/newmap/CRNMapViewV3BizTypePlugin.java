/*
 * A React Native plugin named MapViewV3Biztype that passes a string from a JS call to a static
 * registration method on CRNMapView. A parameter map without the expected key gets a failure
 * callback. A null parameter does nothing, and a successful registration calls no callback.
 */
package ctrip.business.crn.newmap;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

public class CRNMapViewV3BizTypePlugin implements CRNPlugin {

    private static final String MODULE_NAME = "MapViewV3Biztype";

    /**
     * Reads "biztype" and passes it to CRNMapView.registerBizType; callback is used only for the
     * missing-key failure.
     */
    @CRNPluginMethod("registerBiztype")
    public void registerBizType(Activity activity, String callId, ReadableMap param, Callback callback) {
        ReadableMap map = null;

        if (param != null) {
            if (param.hasKey("biztype")) {
                map = param;
            } else {
                CRNPluginManager.gotoCallback(callback,
                        CRNPluginManager.buildFailedMap(callId, "Missing argument!"));
                return;
            }
        }

        if (map != null) {
            String bizType = map.getString("biztype");
            CRNMapView.registerBizType(bizType);
        }
    }

    /**
     * Reads "key" and passes it to CRNMapView.registerKey; as in registerBizType, only a missing
     * key produces a callback.
     */
    @CRNPluginMethod("registerGoogleKey")
    public void registerGoogleKey(Activity activity, String callId, ReadableMap param, Callback callback) {
        ReadableMap map = null;

        if (param != null) {
            if (param.hasKey("key")) {
                map = param;
            } else {
                CRNPluginManager.gotoCallback(callback,
                        CRNPluginManager.buildFailedMap(callId, "Missing argument!"));
                return;
            }
        }

        if (map != null) {
            String appKey = map.getString("key");
            CRNMapView.registerKey(appKey);
        }
    }

    @Override
    public String getPluginName() {
        return MODULE_NAME;
    }
}
