/*
 * Describes one supported locale and derives the language and country parts from its locale
 * string, which has the form language_country, such as "en_US". The getters that split on the
 * underscore return empty strings rather than null when the locale is missing. The hyphen forms
 * and getSystemLocale are built from those two getters, so they share the same splitting rules.
 * Fields marked Expose round-trip through Gson; progress is not marked and keeps its default of 0
 * after such a read.
 */
package com.ctrip.ibu.localization.site.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class IBULocale implements Serializable {

    private static final long serialVersionUID = 1L;
    @Expose
    private String host, locale, localeName, language, flagUrl, site;
    @Expose
    public Long id;
    @Expose
    private int rank;
    @Expose
    private List<String> topCurrency;

    private int progress = 0;

    public IBULocale() {
    }

    public IBULocale(Long id, String host, String locale, String localeName,
                      List<String> topCurrency, String flagUrl, String language, String site,
                      int rank) {
        this.id = id;
        this.host = host;
        this.locale = locale;
        this.localeName = localeName;
        this.topCurrency = topCurrency;
        this.flagUrl = flagUrl;
        this.language = language;
        this.site = site;
        this.rank = rank;
    }

    /**
     * Prefers the explicit language field and falls back to the whole locale string. With language
     * empty and locale "en_US", the result is "en_US", not "en".
     */
    private String getWrapLanguage() {
        String wrapLocale = language;
        if (!TextUtils.isEmpty(wrapLocale)) {
            return wrapLocale;
        }
        return locale;
    }

    /**
     * For "en_US" the split gives ["en", "US"] and returns "US". A locale without an underscore,
     * such as "en", gives one element and returns "", as does a null or empty locale.
     */
    public String getCountryCode() {
        if (!TextUtils.isEmpty(locale)) {
            String[] codes = locale.split("_");
            if (codes.length > 1) {
                return codes[1];
            }
        }
        return "";
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getHost() {
        return host;
    }

    public Long getId() {
        return id;
    }

    public String getLanguage() {
        return getWrapLanguage();
    }

    /**
     * Returns the part before the first underscore, so "en_US" gives "en". The length check
     * matters because "_".split("_") yields an empty array.
     */
    public String getLauangeCode() {
        if (!TextUtils.isEmpty(locale)) {
            String[] codes = locale.split("_");
            if (codes.length > 0) {
                return codes[0];
            }
        }
        return "";
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Joins the two derived parts, so "en_US" gives "en-US", while "en" gives "en-" because its
     * country part is empty.
     */
    public String getLocaleHyphen() {
        if (TextUtils.isEmpty(locale)) {
            return "";
        }
        return getLauangeCode() + "-" + getCountryCode();
    }

    public String getLocaleHyphenLowercase() {
        if (TextUtils.isEmpty(locale)) {
            return "";
        }
        return getLauangeCode().toLowerCase() + "-" + getCountryCode().toLowerCase();
    }

    public String getLocaleName() {
        return localeName;
    }

    public int getProgress() {
        return progress;
    }

    public int getRank() {
        return rank;
    }

    public String getSite() {
        return site;
    }

    /**
     * With a null or empty locale both parts are empty, so this yields a Locale with empty
     * language and country.
     */
    public Locale getSystemLocale() {
        return new Locale(getLauangeCode(), getCountryCode());
    }

    public List<String> getTopCurrency() {
        return topCurrency;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTopCurrency(List<String> topCurrency) {
        this.topCurrency = topCurrency;
    }

    @Override public String toString() {
        return "IBULocale{" +
            "id=" + id +
            ", host='" + host + '\'' +
            ", locale='" + locale + '\'' +
            ", localeName='" + localeName + '\'' +
            ", flagUrl='" + flagUrl + '\'' +
            ", language='" + language + '\'' +
            ", site='" + site + '\'' +
            ", rank='" + rank + '\'' +
            '}';
    }
}
