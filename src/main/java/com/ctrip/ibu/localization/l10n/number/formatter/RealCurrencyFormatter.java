/*
 * Reads currency presentation data from Shark localization strings under one app id: the layout
 * pattern, the symbol and the number of minor digits. Each key is a fixed prefix plus the
 * lower-cased currency code. Every lookup has its own fallback, so callers such as CurrencyBuilder
 * get a usable pattern, symbol string and digit count.
 */
package com.ctrip.ibu.localization.l10n.number.formatter;

import android.text.TextUtils;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.site.IBUCurrencyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RealCurrencyFormatter {
    private static final String NO_VALUE = "-1";
    private static final String CURRENCY_FORMAT_KEY = "key.l10n.app.currency.format";
    private static final String CURRENCY_FORMAT_KEY_PREFIX = "key.l10n.app.currency.format.";
    private static final String CURRENCY_SYMBOL_KEY_PREFIX = "key.l10n.app.currency.symbol.";
    private static final String CURRENCY_MINOR_KEY_PREFIX = "key.l10n.currency.minor.";
    private static final String APP_ID = "6002";


    public static String getCurrencyFormat(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return L10nNumberFormatterConfig.getCurrencyPattern(
                    L10nNumberFormatterConfig.CURRENCY_SPACE_NUMBER_NAME);
        }

        // first look up the format for this currency, then fall back to the generic one
        String key = CURRENCY_FORMAT_KEY_PREFIX + currencyCode.toLowerCase(new Locale("en", "US"));
        String value = Shark.getStringWithAppid(APP_ID, key);
        // A value counts as missing when it is empty, the "-1" marker, or the key echoed back. In
        // that case the generic format is read instead, and the config class resolves an
        // unrecognised pattern name to currency-space-number.
        if (TextUtils.isEmpty(value) || TextUtils.equals(value, NO_VALUE) || TextUtils.equals(value, key)) {
            value = Shark.getStringWithAppid(APP_ID, CURRENCY_FORMAT_KEY);
        }
        return L10nNumberFormatterConfig.getCurrencyPattern(value);
    }


    public static String getCurrencySymbol(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return "";
        }
        // Lower-casing with a fixed en-US locale keeps keys the same on devices whose default
        // locale changes case rules, such as Turkish.
        String key = CURRENCY_SYMBOL_KEY_PREFIX + currencyCode.toLowerCase(new Locale("en", "US"));
        return lookupStringOrDefault(key, currencyCode);
    }

    public static int getCurrencyMinorDigits(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) { // fall back to the current currency
            currencyCode = IBUCurrencyManager.getInstance().getCurrentCurrency().getName();
        }
        String key = CURRENCY_MINOR_KEY_PREFIX + currencyCode.toLowerCase(new Locale("en", "US"));
        // This lookup is pinned to the configured default locale and this app id.
        Map attributes = new HashMap<>();
        attributes.put(SharkAttributesKey.Locale, Shark.getConfiguration().getDefaultLocale());
        attributes.put(SharkAttributesKey.AppID, APP_ID);
        String digitsInfo = Shark.getString(key, attributes);
        // A numeric string such as "0" gives 0 digits. A missing key, an echoed key or non-numeric
        // text all give 2.
        if (!TextUtils.isEmpty(digitsInfo) && !TextUtils.equals(key, digitsInfo)) {
            try {
                return Integer.valueOf(digitsInfo);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                return 2;
            }
        }
        return 2;
    }

    private static String lookupStringOrDefault(String key, String defaultValue) {
        String value = Shark.getStringWithAppid(APP_ID, key);
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        // In release, a value equal to the key yields the currency code instead; in debug it is
        // returned as is. An empty value stays empty, and CurrencyBuilder then replaces it with
        // the code.
        if (Shark.getConfiguration().isDebug() || !TextUtils.equals(key, value)) {
            return value;
        }
        return defaultValue;
    }
}
