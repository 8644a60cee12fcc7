/*
 * Exposes the app's channel identifiers to JS as the fixed constants of the ChannelEnv module.
 * They are read from CRNConfig's context config when React Native asks the module for its
 * constants.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.reactnative.CRNConfig;

/**
 * The "ChannelEnv" module: hands JS the app's channel (alliance, sid, source) from CRNConfig's context config.
 */
public class CRNChannelEnv extends ReactContextBaseJavaModule {

    /** The channel the app was installed from; empty fields when unknown. */
    public static class ChannelInfo {
        /**
         * Each field name matches the constant key that getConstants hands to JS, spelling
         * included, so JS reads them under the same names.
         */
        public String alianceId = "";
        public String sId = "";
        public String sourceId = "";
    }

    public CRNChannelEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ChannelEnv";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        ChannelInfo channelInfo = CRNConfig.getContextConfig().getChannelInfo();
        // A null channel info still yields all three keys, each as an empty string, so JS never
        // finds one of them missing.
        constants.put("alianceId", channelInfo == null ? "" : channelInfo.alianceId);
        constants.put("sId", channelInfo == null ? "" : channelInfo.sId);
        constants.put("sourceId", channelInfo == null ? "" : channelInfo.sourceId);
        return constants;
    }
}
