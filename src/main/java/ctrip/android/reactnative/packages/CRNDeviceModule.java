/*
 * Lets JavaScript force or reset the screen orientation, check which apps are installed, and read
 * the connected Wi-Fi network, all as blocking synchronous calls. The orientation calls only post
 * work to the UI thread and return before it runs. That work acts on whichever activity is current
 * when it runs and does nothing if there is none. The lookup calls build and return a fresh map
 * each time.
 */
package ctrip.android.reactnative.packages;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.wifi.CtripWIFIManager;
import ctrip.android.reactnative.plugins.CRNDevicePlugin;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;
import java.util.Map;

public class CRNDeviceModule extends ReactContextBaseJavaModule {


    @ProguardKeep
    public static class AppInstallStatusParams {
        public List<String> list;
    }

    private static final String NAME = "DeviceModule";


    public CRNDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * Returns immediately and landscape is applied later on the UI thread, so JS cannot assume the
     * orientation has changed when the call returns.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void forceLandscape() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() != null) {
                    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }


    /**
     * Each name in list becomes a key whose boolean comes from DeviceUtil.isAppInstalled. A
     * missing list returns null, while an empty list returns an empty map, and a repeated name
     * yields one key.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getAppsInstallStatus(ReadableMap data) {
        if (data == null) {
            return null;
        }
        CRNDevicePlugin.AppInstallStatusParams params = ReactNativeJson.convertToPOJO(data, CRNDevicePlugin.AppInstallStatusParams.class);
        if (params == null || params.list == null) {
            return null;
        }
        WritableMap map = new WritableNativeMap();
        Context context = FoundationContextHolder.context;
        for (String appName : params.list) {
            map.putBoolean(appName, DeviceUtil.isAppInstalled(context, appName));
        }
        return map;
    }


    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getCurrentWifiInfo() {
        WritableMap map = new WritableNativeMap();
        Activity activity = FoundationContextHolder.getCurrentActivity();
        Map<String, String> wifiInfo = CtripWIFIManager.getInstance().getConnectedWifiSSID(activity);
        // A null or empty result from the Wi-Fi manager gives empty strings for both keys instead
        // of leaving them out.
        map.putString("SSID", wifiInfo == null || wifiInfo.isEmpty() ? "" : wifiInfo.get("SSID"));
        map.putString("BSSID", wifiInfo == null || wifiInfo.isEmpty() ? "" : wifiInfo.get("BSSID"));

        return map;

    }


    @ReactMethod(isBlockingSynchronousMethod = true)
    public void resetOrientation() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() != null) {
                    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }
}
