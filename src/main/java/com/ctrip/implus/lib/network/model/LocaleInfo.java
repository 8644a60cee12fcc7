/*
 * Holds one locale as a code paired with its display name; both are plain strings set and read
 * through the accessors, with no checks.
 */
package com.ctrip.implus.lib.network.model;

/**
 * A locale the vendor agent may serve in.
 */
public class LocaleInfo {

    private String locale;
    private String localeName;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocaleName() {
        return localeName;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }
}
