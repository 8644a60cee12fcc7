/*
 * Supplies the app identity and preference values that the foundation library reads. Subclasses
 * must provide the client ID, both auth tokens and the user ID. They may override the rest, whose
 * defaults are fixed constants or empty strings.
 */
package ctrip.foundation;

public abstract class BaseInfoProvider {
    public String getGroup() {
        return "ctrip";
    }

    public String getPushToken() {
        return "";
    }

    public String getFcmPushToken(){ return ""; }

    /**
     * These four have no default, so every concrete provider decides them; AppInfoConfig forwards
     * its client, auth and user getters straight to them.
     */
    public abstract String getClientID();

    public abstract String getUserSAuth();

    public abstract String getUserAuth();

    public abstract String getUserId();

    public String getRegion() {
        return "CN";
    }

    public String getLocale() {
        return "zh-CN";
    }

    public String getAbiType() {
        return "";
    }

    public String getDUID() {
        return "";
    }

    public String getDeviceId() {
        return "";
    }

    public boolean isMCDPackage() {
        return false;
    }

    public String getLanguage() {
        return "01";
    }

    public String getCurrency() {
        return "CNY";
    }

    public String getUnit() {
        return "METRIC";
    }

    public String getUserVipGrade() { return ""; }

    public String getUserAgentTag() {
        return "_Ctrip";
    }

    /**
     * The default does nothing, so the callback is never invoked unless a subclass overrides this.
     */
    public void showPrivacyDialog(FoundationLibConfig.PrivacyDialogCallback callback) {

    }

    /**
     * 获取个性化推荐内容config key
     */
    public boolean getPersonRecommendConfig() { return true; }

    public boolean getPrivacyRestrictedMode() { return false; }

    public boolean getVoiceOverEnabled() {
        return false;
    }

    public boolean getAgingAccessibleMode() {
        return false;
    }
}
