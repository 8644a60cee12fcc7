/*
 * Holds the library's one-time setup. init stores the context in FoundationContextHolder, copies
 * the app identity strings into AppInfoConfig and keeps the BaseInfoProvider in a static field.
 * Until init runs, those values are unset and getBaseInfoProvider returns null.
 */
package ctrip.foundation;

import android.content.Context;

import ctrip.foundation.config.AppInfoConfig;

/**
 * 基础库配置：应用信息写入AppInfoConfig，用户与设备信息由BaseInfoProvider提供
 */
public class FoundationLibConfig {

    public interface PrivacyDialogCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    private static BaseInfoProvider baseInfoProvider;

    public static void init(Context context, String appId, String packageName, String versionName, String innerVersionCode,
                            String systemCode, String appTag, String sourceId, BaseInfoProvider provider) {
        // The application context lives as long as the app, unlike an Activity that may be passed
        // in; the given context is kept only when getApplicationContext() returns null.
        FoundationContextHolder.setContext(context.getApplicationContext() == null ? context : context.getApplicationContext());
        AppInfoConfig.setAppId(appId);
        AppInfoConfig.setPackageName(packageName);
        AppInfoConfig.setAppVersionName(versionName);
        AppInfoConfig.setAppInnerVersionCode(innerVersionCode);
        AppInfoConfig.setSystemCode(systemCode);
        AppInfoConfig.setAppTagStr(appTag);
        AppInfoConfig.setSourceId(sourceId);
        baseInfoProvider = provider;
    }

    public static BaseInfoProvider getBaseInfoProvider() {
        return baseInfoProvider;
    }
}
