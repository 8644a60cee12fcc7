/*
 * Static holder of app identity values: strings such as app ID, version name, package name, source
 * ID and system code, plus getters that read user and locale data from the BaseInfoProvider held
 * by FoundationLibConfig. Apart from getDeviceId, the provider-backed getters call it without a
 * null check, so a provider must be registered before they are used. Nothing here validates or
 * persists values; each setter just overwrites its static field.
 */
package ctrip.foundation.config;

import android.text.TextUtils;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

public class AppInfoConfig {
    public static String getAppId() {
        return appId;
    }

    private static String appInnerCode;

    public static String getAppInnerCode() {
        return appInnerCode;
    }

    /**
     * Shares the appInnerCode field with getAppInnerCode. The two setters therefore overwrite each
     * other, and both getters return the last value set.
     */
    public static String getAppInnerVersionCode() {
        return appInnerCode;
    }

    private static String userAgent;

    private static String appTagStr;
    private static String systemCode;
    private static String packageName;
    private static String sourceId;
    private static String appVersionName;
    private static String appId;


    public static String getAppLanguage() {
        // Comes from the provider's getLanguage, whose base default is "01".
        return FoundationLibConfig.getBaseInfoProvider().getLanguage();
    }

    public static String getAppTagStr() {
        // Falls back to "Ctrip" when no tag has been set or the stored tag is blank.
        if(StringUtil.isBlank(appTagStr)){
            return "Ctrip";
        } else {
            return appTagStr;
        }
    }

    public static String getAppUserAgent() {
        return DeviceUtil.getUserAgent();
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static String getClientId() {
        return FoundationLibConfig.getBaseInfoProvider().getClientID();
    }

    public static String getDeviceId() {
        // The provider's device ID wins when a provider exists and its value is non-empty.
        // Otherwise DeviceUtil supplies one, which also covers the base class default of an empty
        // string.
        if(FoundationLibConfig.getBaseInfoProvider() != null && !TextUtils.isEmpty(FoundationLibConfig.getBaseInfoProvider().getDeviceId())){
            return FoundationLibConfig.getBaseInfoProvider().getDeviceId();
        }
        return DeviceUtil.getDeviceID();
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getSourceId() {
        return sourceId;
    }

    public static String getSystemCode() {
        return systemCode;
    }

    public static String getUserAuth() {
        return FoundationLibConfig.getBaseInfoProvider().getUserAuth();
    }

    public static String getUserId() {
        return FoundationLibConfig.getBaseInfoProvider().getUserId();
    }

    public static String getUserSAuth() {
        return FoundationLibConfig.getBaseInfoProvider().getUserSAuth();
    }

    public static String getUserVipGrade(){
        return FoundationLibConfig.getBaseInfoProvider().getUserVipGrade();
    }

    public static void setAppId(String appId) {
        AppInfoConfig.appId = appId;
    }

    public static void setAppInnerCode(String appInnerCode) {
        AppInfoConfig.appInnerCode = appInnerCode;
    }

    public static void setAppInnerVersionCode(String appInnerVersionCode) {
        AppInfoConfig.appInnerCode = appInnerVersionCode;
    }

    public static void setAppTagStr(String appTagStr) {
        AppInfoConfig.appTagStr = appTagStr;
    }

    public static void setAppUserAgent(String ua) {
        AppInfoConfig.userAgent = ua;
    }

    public static void setAppVersionName(String appVersionName) {
        AppInfoConfig.appVersionName = appVersionName;
    }

    public static void setPackageName(String packageName) {
        AppInfoConfig.packageName = packageName;
    }

    public static void setSourceId(String sourceId) {
        AppInfoConfig.sourceId = sourceId;
    }

    public static void setSystemCode(String systemCode) {
        AppInfoConfig.systemCode = systemCode;
    }

}
