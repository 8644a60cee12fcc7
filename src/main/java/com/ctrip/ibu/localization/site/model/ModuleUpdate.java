/*
 * A plain holder pairing a locale name with its stored translation version. The no-argument
 * constructor and setters let it be filled field by field.
 */
package com.ctrip.ibu.localization.site.model;

/**
 * The translation version stored for one locale ("en-US"); the locale is the row's key.
 */
public class ModuleUpdate {
    private String localeName;
    private String localeVersion;

    public ModuleUpdate() {
    }

    /**
     * Neither value is checked, so either may be null.
     */
    public ModuleUpdate(String localeName, String localeVersion) {
        this.localeName = localeName;
        this.localeVersion = localeVersion;
    }

    public String getLocaleName() {
        return localeName;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    public String getLocaleVersion() {
        return localeVersion;
    }

    public void setLocaleVersion(String localeVersion) {
        this.localeVersion = localeVersion;
    }
}
