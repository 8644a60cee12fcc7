/*
 * Reads one boolean from the remote configuration each time it is asked; nothing is cached here.
 */
package ctrip.business.videoupload.manager;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import org.json.JSONObject;

/**
 * 视频上传远程配置：the "VideoUploadConfig" category's withoutCompress switch turns compression off
 * for every upload.
 */
public class VideoUploadMobileConfigManager {
    private static final String CONFIG_CATEGORY = "VideoUploadConfig";

    public static boolean isWithoutCompress() {
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(CONFIG_CATEGORY);
        // With no configuration, or no withoutCompress key, the answer is false and compression
        // stays on.
        if (model == null) {
            return false;
        }
        JSONObject config = model.configJSON();
        return config != null && config.optBoolean("withoutCompress", false);
    }
}
