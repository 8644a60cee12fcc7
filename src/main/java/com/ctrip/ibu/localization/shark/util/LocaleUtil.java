/*
 * Converts between Locale objects and the underscore and hyphen string forms of a locale, fixing
 * case and one irregular language code, and reads the device locale. getLanCodeAndCountry is the
 * shared splitter behind the string helpers, and it throws on empty input. getSystemLocale stores
 * the first locale it reads in ContextHolder and logs the result on every call.
 */
package com.ctrip.ibu.localization.shark.util;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.cfg.ContextHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class LocaleUtil {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Locale correctExtensionLocale(Locale locale) {
        if (locale == null) {
            return null;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Only the part before the first underscore is kept, so a country reported as "US_X"
        // becomes "US".
        if (country.contains("_")) {
            country = country.substring(0, country.indexOf("_"));
        }

        // The locale is rebuilt with a lowercase language and an uppercase country only when both
        // are present. Otherwise the input locale comes back unchanged.
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return new Locale(language.toLowerCase(), country.toUpperCase());
        } else {
            return locale;
        }
    }

    /**
     * 部分渠道未遵循国际化规范，存在如下不规范Locale
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String correctIllegalLocale(Locale locale) {
        if (locale == null) {
            return null;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Language "in" with country "id" is mapped to "id_ID" before the generic formatting,
        // which would otherwise give "in_ID".
        if ("in".equalsIgnoreCase(language) && "id".equalsIgnoreCase(country)) {
            return "id_ID";
        }

        // Language "en" with country "US" gives "en_US"; a locale missing either part gives null.
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return String.format("%s_%s", language.toLowerCase(), country.toUpperCase());
        } else {
            return null;
        }
    }

    public static String getISOLocale(String locale) {
        String[] lanCodeAndCountry = getLanCodeAndCountry(locale);

        // Both "en-US" and "en_US" give "en_US".
        return lanCodeAndCountry != null && lanCodeAndCountry.length == 2 ? lanCodeAndCountry[0].concat("_").concat(lanCodeAndCountry[1]) : "";
    }

    public static String[] getLanCodeAndCountry(String locale) {
        if (TextUtils.isEmpty(locale)) {
            throw new NullPointerException("locale can not be null");
        }

        String[] lanCodeAndCountry = new String[2];
        // Splits at the first hyphen if there is one, otherwise at the first underscore, so
        // "zh-Hant-TW" gives ["zh", "Hant-TW"]. With neither separator, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        if (locale.contains("-")) {
            int splitPosition = locale.indexOf("-");
            lanCodeAndCountry[0] = locale.substring(0, splitPosition);
            lanCodeAndCountry[1] = locale.substring(splitPosition + 1);
        } else {
            int splitPosition = locale.indexOf("_");
            lanCodeAndCountry[0] = locale.substring(0, splitPosition);
            lanCodeAndCountry[1] = locale.substring(splitPosition + 1);

        }

        return lanCodeAndCountry;
    }

    @Nullable
    public static String getLanguageCodeByLocale(String locale) {
        if (locale == null)
            return null;
        // Only the underscore form is recognised: "en_US" gives "en", while "en-US" and "en" both
        // give null.
        String[] l = locale.split("_");
        if (l.length > 1)
            return l[0];
        else
            return null;
    }

    public static Locale getLocaleByLocaleStr(String locale) {
        // Any failure while splitting, including the NullPointerException for empty input, is
        // rethrown as IllegalArgumentException.
        try {
            String[] lanCodeAndCountry = getLanCodeAndCountry(locale);
            return new Locale(lanCodeAndCountry[0], lanCodeAndCountry[1]);
        } catch (Exception e) {
            throw new IllegalArgumentException("Locale str is not valid!");
        }
    }

    /**
     * 获取系统语言环境
     */
    public static Locale getSystemLocale() {

        ContextHolder contextHolder = ContextHolder.INSTANCE;
        Locale resultLocale;
        // The first call reads the device configuration and stores the result. On API 24 and later
        // it takes the head of the locale list; before that it takes the single locale field.
        // Later calls return the stored value.
        if (contextHolder.getLocale() == null) {
            resultLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Shark.getContext().getResources().getConfiguration().getLocales().get(0)
                    : Shark.getContext().getResources().getConfiguration().locale;
            contextHolder.setLocale(resultLocale);
        } else {
            // get current locale directly
            resultLocale = contextHolder.getLocale();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("locale", resultLocale);
        Shark.getConfiguration().getLogIntercepter().logInfo("shark.system.locale", map);
        return resultLocale;
    }

    public static boolean isISOLocaleFormat(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        }

        // The whole string must be lowercase ASCII letters, one underscore, then uppercase
        // letters. "en_US" matches; "en-US", "EN_us" and "zh_Hant_TW" do not.
        return Pattern.matches("[a-z]+_[A-Z]+", locale);
    }

    public static String wrapLocaleToSharkLang(String locale) {
        String[] lanCodeAndCountry = getLanCodeAndCountry(locale);

        // Turns the underscore form into the hyphen form, so "en_US" becomes "en-US".
        return lanCodeAndCountry[0].concat("-").concat(lanCodeAndCountry[1]);
    }
}
