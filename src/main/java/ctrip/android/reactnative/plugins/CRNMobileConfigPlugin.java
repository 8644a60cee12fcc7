/*
 * Returns the content of the mobile config stored under the category named in the request. The
 * content is sent to the JS callback after a success map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

public class CRNMobileConfigPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "MobileConfig";
    }

    @CRNPluginMethod("getMobileConfig")
    public void getMobileConfig(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        // The callback is called only when "category" is present and is a string. Otherwise the JS
        // side gets no reply.
        if (readableMap.hasKey("category") && readableMap.getType("category") == ReadableType.String) {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory(readableMap.getString("category"));
            // The success map is built with the literal name "getMobileConfig" rather than the
            // incoming function argument.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getMobileConfig"), configModel.configContent);
        }
    }
}
