package ctrip.base.component.editor.tx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * Where the video-editing SDK's licence comes from: the mobile config category "TXUGCSDKConfig",
 * a JSON object with "licenseUrl" and "licenseKey". Empty strings when the config is missing.
 */
public class TXMobileConfigManager {

    private static final String CONFIG_CATEGORY = "TXUGCSDKConfig";

    private static String configValue(String key) {
        try {
            JSONObject config = JSON.parseObject(CtripMobileConfigManager.getMobileConfigModelByCategory(CONFIG_CATEGORY).configContent);
            String value = config == null ? null : config.getString(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTXUgdSDKLicenseUrl() {
        return configValue("licenseUrl");
    }

    public static String getTXUgdSDKLicenseKey() {
        return configValue("licenseKey");
    }
}
