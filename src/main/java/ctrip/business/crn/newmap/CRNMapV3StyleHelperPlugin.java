/*
 * Implements the "MapViewV3Style" plugin, which sets static style settings on CBaiduMapView for
 * CRNMapV3View maps. Each method checks for null arguments first, then for required keys, and
 * reports only a missing key through the callback. On success it calls a static CBaiduMapView
 * setter: a style id, a style file name, or a file name plus channel name (the last two only when
 * mapType is 0). useTextureMapView only records a trace event.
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
import ctrip.foundation.util.UBTLogUtil;

/**
 * 负责管理地图自定义样式。
 *
 * <p>注意，这个类导出供给CRNMapV3View使用的。
 */
public class CRNMapV3StyleHelperPlugin implements CRNPlugin {
    /**
     * getPluginName returns this name, and the JavaScript side uses it to find the plugin.
     */
    private static final String MODULE_NAME = "MapViewV3Style";

    @CRNPluginMethod("registerMapID")
    public void registerMapID(
            Activity sender,
            String interfaceName,
            ReadableMap args,
            Callback callback) {
        // arg check
        if (args == null) {
            // Null args return silently, with no callback.
            return;
        }
        if (!args.hasKey("styleID")) {
            CRNPluginManager.gotoCallback(
                    callback,
                    CRNPluginManager.buildFailedMap(interfaceName, "Missing argument!"));
            return;
        }
        // A present key is read as a string and passed on without checking its content; success is
        // not reported back.
        String styleId = args.getString("styleID");

        // The id is stored through a static setter, so it is not tied to any one view instance.
        CBaiduMapView.setMapCustomStyleId(styleId);
    }

    /**
     * 注册自定义样式
     */
    @CRNPluginMethod("registerMapStyleForProxyView")
    public void registerMapStyleForProxyView(
            Activity sender,
            String interfaceName, ReadableMap args, Callback callback) {
        // 参数验证
        if (args == null) {
            return;
        }
        if (!args.hasKey("fileName") || !args.hasKey("mapType")) {
            CRNPluginManager.gotoCallback(
                    callback,
                    CRNPluginManager.buildFailedMap(interfaceName, "Missing argument!"));
            return;
        }

        // 获取具体参数
        String fileName = args.getString("fileName");
        int mapType = args.getInt("mapType");

        // As in the proxy-view plugin, only mapType 0 changes the style file name, and nothing is
        // sent back through the callback.
        if (mapType == 0) {
            CBaiduMapView.setCustomStyleFileName(fileName);
        }
    }

    /**
     * 注册自定义样式及其渠道名
     */
    @CRNPluginMethod("registerMapStyleFrom")
    public void registerMapStyleFrom(
            Activity sender,
            String interfaceName, ReadableMap args, Callback callback) {
        // 参数验证
        if (args == null) {
            return;
        }
        // All three keys must be present; if any one is absent, a single "Missing argument!"
        // failure is returned.
        if (!args.hasKey("channelName")
                || !args.hasKey("fileName")
                || !args.hasKey("mapType")) {
            CRNPluginManager.gotoCallback(
                    callback,
                    CRNPluginManager.buildFailedMap(interfaceName, "Missing argument!"));
            return;
        }

        // 获取具体参数
        String channel = args.getString("channelName");
        String fileName = args.getString("fileName");
        int mapType = args.getInt("mapType");

        if (mapType == 0) {
            // Both values are set together and only for mapType 0; any other mapType leaves both
            // the file name and the channel unchanged.
            CBaiduMapView.setCustomStyleFileName(fileName);
            CBaiduMapView.setCustomStyleChannelName(channel);
        }
    }

    @CRNPluginMethod("useTextureMapView")
    public void useTextureMapView(
            Activity sender,
            String interfaceName, ReadableMap args, Callback callback) {
        // The args and callback are ignored; the only effect is a dev trace log, and the caller
        // gets no reply.
        UBTLogUtil.logDevTrace("o_map_debug_usetexturemapview", null);
    }

    @NonNull
    @Override
    public String getPluginName() {
        return MODULE_NAME;
    }
}
