/*
 * Static lookups over the locale list held by the IBULocaleManager singleton, matched by keys
 * built like "en_US". The collection helpers each read the whole list once, then filter or project
 * it through IBULocale's language and country getters. The set-returning helpers use
 * LinkedHashSet, so duplicates collapse while first-seen order is kept. Most helpers turn any
 * exception into a null return, so callers must check for null as well as for an empty result.
 */
package com.ctrip.ibu.localization.site.model;

import androidx.annotation.Nullable;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.exception.LocaleLoadException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class IBULocaleHelper {

    /**
     * Lowercases the language and uppercases the country with Locale.US, so the key does not
     * depend on the device's default locale; for example, ("EN", "us") gives "en_US". A null
     * argument throws NullPointerException.
     */
    public static String toLocaleKey(String langCode, String countryCode) {
        return langCode.toLowerCase(Locale.US) + "_" + countryCode.toUpperCase(Locale.US);
    }

    public static @Nullable IBULocale findLocale(String langCode, String countryCode) {
        return IBULocaleManager.getInstance().findLocale(toLocaleKey(langCode, countryCode));
    }

    /**
     * Builds the same key as findLocale but asks the manager for getLocaleOrDefault instead of
     * findLocale.
     */
    public static IBULocale requireLocale(String langCode, String countryCode) {
        return IBULocaleManager.getInstance().getLocaleOrDefault(toLocaleKey(langCode, countryCode));
    }

    /**
     * A locale without a country part adds an empty string to the set, since getCountryCode
     * returns "" for it.
     */
    public static Collection<String> getCountryCodes() {
        try {
            List<IBULocale> locales = IBULocaleManager.getInstance().getLocaleList();
            Set<String> countries = new LinkedHashSet<>();
            for (IBULocale locale : locales) {
                countries.add(locale.getCountryCode());
            }
            return countries;
        } catch (Exception e) {
            return null;
        }
    }

    public static Collection<String> getLanguageCodes() {
        try {
            List<IBULocale> locales = IBULocaleManager.getInstance().getLocaleList();
            Set<String> languages = new LinkedHashSet<>();
            for (IBULocale locale : locales) {
                languages.add(locale.getLauangeCode());
            }
            return languages;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matching is case-insensitive, and a null lang matches nothing, because equalsIgnoreCase
     * returns false for null.
     */
    public static Collection<String> getCountryCodesForLanguage(String lang) {
        try {
            List<IBULocale> locales = IBULocaleManager.getInstance().getLocaleList();
            Set<String> countries = new LinkedHashSet<>();
            for (IBULocale locale : locales) {
                if (locale.getLauangeCode().equalsIgnoreCase(lang)) {
                    countries.add(locale.getCountryCode());
                }
            }
            return countries;
        } catch (Exception e) {
            return null;
        }
    }

    public static Collection<String> getLanguageCodesForCountry(String country) {
        try {
            List<IBULocale> locales = IBULocaleManager.getInstance().getLocaleList();
            Set<String> languages = new LinkedHashSet<>();
            for (IBULocale locale : locales) {
                if (locale.getCountryCode().equalsIgnoreCase(country)) {
                    languages.add(locale.getLauangeCode());
                }
            }
            // Fall back to English when no locale matches the country
            if (languages.isEmpty()) {
                languages.add("en");
            }
            return languages;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns every matching locale in list order, without the English fallback used for language
     * codes; no match gives an empty list.
     */
    public static Collection<IBULocale> getLocalesForCountry(String country) {
        try {
            List<IBULocale> locales = IBULocaleManager.getInstance().getLocaleList();
            List<IBULocale> results = new ArrayList<>();
            for (IBULocale locale : locales) {
                if (locale.getCountryCode().equalsIgnoreCase(country)) {
                    results.add(locale);
                }
            }
            return results;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other helpers, this one catches only LocaleLoadException, logs it and returns
     * null; any other exception reaches the caller.
     */
    public static List<IBULocale> getLocalesForLanguage(String lang) {
        List<IBULocale> localeList;
        try {
            localeList = IBULocaleManager.getInstance().getLocaleList();
            List<IBULocale> results = new ArrayList<>();
            for (IBULocale locale : localeList) {
                if (locale.getLauangeCode().equalsIgnoreCase(lang)) {
                    results.add(locale);
                }
            }
            return results;
        } catch (LocaleLoadException e) {
            Shark.getConfiguration().getLogIntercepter().logError("ibu.locale.get.support.locales", e, null);
        }
        return null;
    }
}
