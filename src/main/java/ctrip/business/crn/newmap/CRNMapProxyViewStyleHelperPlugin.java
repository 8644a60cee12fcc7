/*
 * Implements the "MapProxyViewStyle" plugin, whose single method registers a custom style file for
 * CRNMapProxyView maps. It checks that fileName and mapType are present and reports a missing key
 * through the callback. When mapType is 0, it stores the file name through a static setter on
 * CBaiduMapView.
 */
package ctrip.business.crn.newmap;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

/**
 * 负责管理地图自定义样式.
 * <p>
 * 注意, 这个类导出供给CRNMapProxyView使用的.
 */
public class CRNMapProxyViewStyleHelperPlugin implements CRNPlugin {

    /**
     * The JavaScript side addresses this plugin by this name, through getPluginName.
     */
    private static final String MODULE_NAME = "MapProxyViewStyle";

    /**
     * 注册自定义样式
     */
    @CRNPluginMethod("registerMapStyleForProxyView")
    public void registerMapStyleForProxyView(
            Activity sender,
            String interfaceName,
            ReadableMap options,
            Callback callback) {
        // 参数验证
        if (options == null) {
            // Null options return without invoking the callback, so the JavaScript caller gets no
            // reply.
            return;
        }
        if (!options.hasKey("fileName") || !options.hasKey("mapType")) {
            CRNPluginManager.gotoCallback(
                    callback,
                    CRNPluginManager.buildFailedMap(interfaceName, "Missing argument!"));
            return;
        }

        // 获取具体参数
        String fileName = options.getString("fileName");
        // Only missing keys are reported; on success, or when mapType is not 0, the callback is
        // never invoked.
        int mapType = options.getInt("mapType");

        // Only mapType 0 is acted on; any other value is silently ignored.
        if (mapType == 0) {
            CBaiduMapView.setCustomStyleFileName(fileName);
        }
    }

    @NonNull
    @Override
    public String getPluginName() {
        return MODULE_NAME;
    }
}
