/*
 * Holds the app id, localization key and fallback text for one localized string.
 */
package ctrip.base.commoncomponent.language;

public class ComponentLanguageModel {
    /**
     * The two-argument constructor keeps this default; the three-argument one overwrites it, even
     * with null.
     */
    private String appid = "37998";
    private String defaultValue;
    private String sharkKey;

    /**
     * Argument order differs from the two-argument constructor, which takes the key first.
     */
    public ComponentLanguageModel(String appid, String defaultValue, String sharkKey) {
        this.appid = appid;
        this.defaultValue = defaultValue;
        this.sharkKey = sharkKey;
    }

    public ComponentLanguageModel(String sharkKey, String defaultValue) {
        this.sharkKey = sharkKey;
        this.defaultValue = defaultValue;
    }

    public String getAppid() {
        return appid;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSharkKey() {
        return sharkKey;
    }
}
