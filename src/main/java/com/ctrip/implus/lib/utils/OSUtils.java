/*
 * Reads the user's locale from the localization manager and falls back to the device default; it
 * also checks the device maker.
 */
package com.ctrip.implus.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import java.util.Locale;

/**
 * The user's locale as implus sends it (language-COUNTRY, e.g. zh-CN), and the device's ROM.
 */
public class OSUtils {

    public static String getCurrentLocale() {
        // Any exception from the manager, or a missing locale code, drops to the device default
        // below.
        try {
            IBULocale locale = IBULocaleManager.getInstance().getCurrentLocale();
            if (locale != null && !TextUtils.isEmpty(locale.getLocale())) return locale.getLocaleHyphen();
        } catch (Exception ignored) {
        }
        Locale locale = Locale.getDefault();
        // Example: a default of English in the United States gives "en-US". A locale with no
        // country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isEmui() {
        // The maker is compared, case aside, with two fixed names.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
