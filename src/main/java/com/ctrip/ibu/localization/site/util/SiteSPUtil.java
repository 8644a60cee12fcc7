/*
 * Reads and writes site settings in one private shared-preferences file. It keeps the chosen
 * locale and currency as plain strings, older JSON copies of both, the app version, timestamp and
 * hash code recorded for site data, and the user's country. Every write uses apply, which updates
 * memory at once and saves to disk in the background. Every read falls back to a default when its
 * key is missing.
 */
package com.ctrip.ibu.localization.site.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.google.gson.Gson;

/**
 * The site choices and site data markers kept in shared preferences.
 */
public class SiteSPUtil {
    private static final String SP_NAME = "ibu_localization_site";
    private static final String KEY_LOCALE = "current_locale";
    private static final String KEY_LOCALE_OBJECT = "current_locale_object";
    private static final String KEY_CURRENCY = "current_currency";
    private static final String KEY_CURRENCY_OBJECT = "current_currency_object";
    private static final String KEY_APP_VERSION = "site_app_version";
    private static final String KEY_TIMESTAMP = "site_info_timestamp";
    private static final String KEY_HASH_CODE = "site_info_hash_code";
    private static final String KEY_USER_COUNTRY = "user_country";

    /**
     * Every method goes through here, so all of them share one named file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getCurrentLocaleString(Context context) {
        // Empty string when no locale has been chosen yet.
        return sp(context).getString(KEY_LOCALE, "");
    }

    public static void setCurrentLocaleString(Context context, String locale) {
        sp(context).edit().putString(KEY_LOCALE, locale).apply();
    }

    /**
     * The locale as an older version saved it, a JSON object; null when none was saved.
     */
    public static IBULocale getCurrentLocaleObject(Context context) {
        // A new Gson instance parses the stored JSON on each call, so the JSON's field names must
        // match IBULocale's.
        return new Gson().fromJson(sp(context).getString(KEY_LOCALE_OBJECT, null), IBULocale.class);
    }

    public static String getCurrentCurrencyName(Context context) {
        return sp(context).getString(KEY_CURRENCY, "");
    }

    public static void setCurrentCurrencyName(Context context, String name) {
        sp(context).edit().putString(KEY_CURRENCY, name).apply();
    }

    public static IBUCurrency getCurrentCurrencyObject(Context context) {
        // The same JSON read as the locale object, applied to the currency.
        return new Gson().fromJson(sp(context).getString(KEY_CURRENCY_OBJECT, null), IBUCurrency.class);
    }

    public static String getAppVersion(Context context) {
        return sp(context).getString(KEY_APP_VERSION, "");
    }

    public static void setAppVersion(Context context, String appVersion) {
        sp(context).edit().putString(KEY_APP_VERSION, appVersion).apply();
    }

    public static long getSiteInfoTimestamp(Context context) {
        // -1 means no timestamp has been saved.
        return sp(context).getLong(KEY_TIMESTAMP, -1);
    }

    public static void setSiteInfoTimestamp(Context context, long timestamp) {
        sp(context).edit().putLong(KEY_TIMESTAMP, timestamp).apply();
    }

    public static int getSiteInfoHashCode(Context context) {
        // -1 means no hash code has been saved, so a stored hash equal to -1 reads the same as
        // none.
        return sp(context).getInt(KEY_HASH_CODE, -1);
    }

    public static void setSiteInfoHashCode(Context context, int hashCode) {
        sp(context).edit().putInt(KEY_HASH_CODE, hashCode).apply();
    }

    public static String getUserCountry2(Context context) {
        // Empty string when no country is saved; setUserCountry writes the same key.
        return sp(context).getString(KEY_USER_COUNTRY, "");
    }

    public static void setUserCountry(Context context, String countryCode) {
        sp(context).edit().putString(KEY_USER_COUNTRY, countryCode).apply();
    }
}
