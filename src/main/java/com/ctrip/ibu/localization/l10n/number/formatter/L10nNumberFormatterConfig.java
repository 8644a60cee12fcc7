/*
 * Turns the separator and currency-layout names found in localization config into actual
 * characters and String.format patterns. Three static maps are filled once when the class loads
 * and are only read afterwards. For an unknown or empty entry, each getter logs an info event and
 * returns a fixed default: full stop for decimals, comma for grouping, and currency-space-number
 * for layout. RealNumberFormatter and RealCurrencyFormatter pass their raw config values here.
 */
package com.ctrip.ibu.localization.l10n.number.formatter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ctrip.ibu.localization.Shark;

class L10nNumberFormatterConfig {
    /**
     * This is public so RealCurrencyFormatter can ask for the default layout directly; it matches
     * the CURRENCY_SPACE_NUMBER key.
     */
    public static final String CURRENCY_SPACE_NUMBER_NAME = "CURRENCY_SPACE_NUMBER";

    private static final String SPACE_KEY = "SPACE";
    private static final String APOSTROPHE_KEY = "APOSTROPHE";
    private static final String COMMA_KEY = "COMMA";
    private static final String FULL_STOP_KEY = "FULL_STOP";
    private static final String MIDDLE_DOT_KEY = "MIDDLE_DOT";
    private static final String THIN_SPACE_KEY = "THIN_SPACE";
    private static final String SPACE_KEY_ALT = "SPACE";
    private static final String DOT_ABOVE_KEY = "DOT_ABOVE";

    private static final String SPACE_VALUE = " ";
    private static final String APOSTROPHE_VALUE = "'";
    private static final String COMMA_VALUE = ",";
    private static final String FULL_STOP_VALUE = ".";
    private static final String MIDDLE_DOT_VALUE = "\u00b7";
    private static final String THIN_SPACE_VALUE = "\u2009";
    private static final String NARROW_NBSP_VALUE = "\u202f";
    private static final String DOT_ABOVE_VALUE = "\u02d9";

    private static final String CURRENCY_NUMBER_KEY = "CURRENCY_NUMBER";
    private static final String CURRENCY_SPACE_NUMBER_KEY = "CURRENCY_SPACE_NUMBER";
    private static final String NUMBER_CURRENCY_KEY = "NUMBER_CURRENCY";
    private static final String NUMBER_SPACE_CURRENCY_KEY = "NUMBER_SPACE_CURRENCY";
    /**
     * Argument 1 is the currency text and argument 2 the amount. The NUMBER_ patterns swap their
     * order with explicit indexes, so "%2$s %1$s" applied to (C, 9.99) gives "9.99 C".
     */
    private static final String CURRENCY_NUMBER_PATTERN = "%1$s%2$s";
    private static final String CURRENCY_SPACE_NUMBER_PATTERN = "%1$s %2$s";
    private static final String NUMBER_CURRENCY_PATTERN = "%2$s%1$s";
    private static final String NUMBER_SPACE_CURRENCY_PATTERN = "%2$s %1$s";

    /**
     * Public aliases used as the fallback keys in the getters below.
     */
    public static final String FULL_STOP_NAME = FULL_STOP_KEY;
    public static final String COMMA_NAME = COMMA_KEY;

    private static final ArrayMap<String, String> decimalSeparators = new ArrayMap<>();
    private static final ArrayMap<String, String> groupingSeparators = new ArrayMap<>();
    private static final ArrayMap<String, String> currencyPatterns = new ArrayMap<>();
    static {
        groupingSeparators.put(SPACE_KEY, SPACE_VALUE);
        groupingSeparators.put(APOSTROPHE_KEY, APOSTROPHE_VALUE);
        groupingSeparators.put(COMMA_KEY, COMMA_VALUE);
        groupingSeparators.put(FULL_STOP_KEY, FULL_STOP_VALUE);
        groupingSeparators.put(MIDDLE_DOT_KEY, MIDDLE_DOT_VALUE);
        groupingSeparators.put(THIN_SPACE_KEY, THIN_SPACE_VALUE);
        // SPACE_KEY_ALT has the same text as SPACE_KEY, so this put replaces the earlier entry,
        // and the name SPACE resolves to the narrow no-break space rather than a plain space.
        groupingSeparators.put(SPACE_KEY_ALT, NARROW_NBSP_VALUE);
        groupingSeparators.put(DOT_ABOVE_KEY, DOT_ABOVE_VALUE);

        // Only comma and full stop are accepted as decimal separators; any other name falls back
        // to full stop.
        decimalSeparators.put(COMMA_KEY, COMMA_VALUE);
        decimalSeparators.put(FULL_STOP_KEY, FULL_STOP_VALUE);

        currencyPatterns.put(CURRENCY_NUMBER_KEY, CURRENCY_NUMBER_PATTERN);
        currencyPatterns.put(CURRENCY_SPACE_NUMBER_KEY, CURRENCY_SPACE_NUMBER_PATTERN);
        currencyPatterns.put(NUMBER_CURRENCY_KEY, NUMBER_CURRENCY_PATTERN);
        currencyPatterns.put(NUMBER_SPACE_CURRENCY_KEY, NUMBER_SPACE_CURRENCY_PATTERN);
    }

    public static String getCurrencyPattern(String key) {
        String pattern = currencyPatterns.get(key);
        // TextUtils.isEmpty covers both a missing key, which yields null, and an empty mapping.
        // The default is fetched through the public name, which equals the CURRENCY_SPACE_NUMBER
        // key.
        if (TextUtils.isEmpty(pattern)) {
            pattern = currencyPatterns.get(CURRENCY_SPACE_NUMBER_NAME);
            Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10n.shark.currency.format.error", null);
        }
        return pattern;
    }

    public static String getDecimalSeparator(String key) {
        String separator = decimalSeparators.get(key);
        if (TextUtils.isEmpty(separator)) {
            separator = decimalSeparators.get(FULL_STOP_NAME);
            Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10n.shark.number.decimal.separator.error", null);
        }
        return separator;
    }

    public static String getGroupingSeparator(String key) {
        String separator = groupingSeparators.get(key);
        if (TextUtils.isEmpty(separator)) {
            separator = groupingSeparators.get(COMMA_NAME);
            Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10n.shark.number.grouping.separator.error", null);
        }
        return separator;
    }
}
