/*
 * Gives React Native the host app's identity and environment. getConstants builds values that JS
 * reads once as module constants. getApplicationInfoSync builds a fresh map per call, and
 * getApplicationInfo hands that same map to a callback, so both entry points return identical
 * content. Locale, currency and unit fields are fixed values. Channel ids come from CRNConfig's
 * channel info, with empty strings when it is absent.
 */
package ctrip.android.reactnative.packages;

import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNApplicationEnv extends ReactContextBaseJavaModule {

    public CRNApplicationEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 获取统一env环境
     */
    private static String getEnv() {
        // Falls back to "prd" when no test flag is set or an Env check throws. The checks run in
        // order, so fat wins over uat, and uat wins over the isBaolei check that maps to "battle".
        String env = "prd";
        try {
            boolean isFAT = Env.isFAT();
            if (isFAT) {
                env = "fat";
            } else if (Env.isUAT()) {
                env = "uat";
            } else if (Env.isBaolei()) {
                env = "battle";
            }
        } catch (Exception e) {
            LogUtil.e("error when convertJsonToMap", e);
        }
        return env;
    }


    @Override
    public String getName() {
        return "Application";
    }

    /**
     * Async variant of the same lookup; it invokes the callback once with the map built by
     * getApplicationInfoSync.
     */
    @ReactMethod
    public void getApplicationInfo(Callback callback) {
        WritableMap writableMap = getApplicationInfoSync();
        callback.invoke(writableMap);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getApplicationInfoSync() {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("currency", "CNY");
        writableMap.putString("locale", "zh-CN");
        writableMap.putString("localeHyphen", "zh-CN");
        writableMap.putString("unitType", "metric");
        writableMap.putString("temperatureType", "celsius");
        CRNChannelEnv.ChannelInfo channelInfo = CRNConfig.getContextConfig().getChannelInfo();
        writableMap.putString("aid", channelInfo == null ? "" : channelInfo.alianceId);
        writableMap.putString("sid", channelInfo == null ? "" : channelInfo.sId);
        //userAgent
        String userAgent = DeviceUtil.getUserAgent();
        // The userAgent key is omitted, not set to an empty string, when DeviceUtil returns
        // nothing.
        if (!TextUtils.isEmpty(userAgent)) {
            writableMap.putString("userAgent", userAgent);
        }
        // These flags are sent as the strings "1" and "0" rather than as JS booleans.
        writableMap.putString("agingAccessibleMode", FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode() ? "1" : "0");
        writableMap.putString("privacyRestrictedMode", FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() ? "1" : "0");

        return writableMap;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("version", AppInfoConfig.getAppVersionName());
        constants.put("internalVersion", AppInfoConfig.getAppInnerVersionCode());
        constants.put("appId", AppInfoConfig.getAppId());
        constants.put("bundleId", AppInfoConfig.getPackageName());
        constants.put("systemCode", AppInfoConfig.getSystemCode());
        // Absolute path of the private files directory of the application held by CRNConfig.
        constants.put("sandboxPath", CRNConfig.getContextConfig().getApplication().getFilesDir().getAbsolutePath());
        constants.put("webappPath", PackageUtil.getNewWebappWorkDir().getAbsolutePath());
        constants.put("clientID", ClientID.getClientID());
        constants.put("env", getEnv());
        constants.put("subEnv", CRNConfig.getContextConfig().getSubEnv());
        CRNChannelEnv.ChannelInfo channelInfo = CRNConfig.getContextConfig().getChannelInfo();
        constants.put("sourceID", channelInfo == null ? "" : channelInfo.sourceId);
        // Compares the original environment type, not the value getEnv resolves, so any non-PRD
        // original type reports a test package.
        constants.put("isTestPackage", Env.getOriginalEnvType() != Env.eNetworkEnvType.PRD);

        return constants;
    }
}
