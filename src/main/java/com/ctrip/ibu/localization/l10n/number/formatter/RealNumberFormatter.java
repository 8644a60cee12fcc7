/*
 * Supplies the DecimalFormat that NumberBuilder formats with, set up for the current locale and
 * then adjusted by config strings for the pattern and the decimal and grouping separators.
 * Instances are cached per thread in a two-entry LRU keyed by the current locale string, because
 * DecimalFormat is not thread-safe and callers mutate it. A cached instance is returned as is, so
 * config changes made after it was built do not reach it on that thread.
 */
package com.ctrip.ibu.localization.l10n.number.formatter;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.android.R;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class RealNumberFormatter {
    private static final String NO_VALUE = "-1";
    private static final String APP_ID = "6002";
    private static ThreadLocal<LruCache<String, DecimalFormat>> formatCache = new ThreadLocal<>();

    public static DecimalFormat getDecimalFormat() {
        IBULocale ibuLocale = IBULocaleManager.getInstance().getCurrentLocale();
        LruCache<String, DecimalFormat> cache = formatCache.get();
        if (cache == null) {
            // With capacity 2, alternating between two locales reuses both entries. A third locale
            // evicts the least recently used one, which is rebuilt on its next use.
            cache = new LruCache<>(2);
            formatCache.set(cache);
        }
        DecimalFormat decimalFormat = cache.get(ibuLocale.getLocale());
        if (decimalFormat == null) {
            NumberFormat numberFormat;
            // When the numeral switch is on for the language, the base format comes from the
            // configured default locale instead of the current locale's system locale.
            if (!Shark.getConfiguration().isArabicNumeralSwitchOn(ibuLocale.getLauangeCode())) {
                numberFormat = NumberFormat.getInstance(ibuLocale.getSystemLocale());
            } else {
                numberFormat = NumberFormat.getInstance(LocaleUtil.getLocaleByLocaleStr(
                        Shark.getConfiguration().getDefaultLocale()));
            }
            if (numberFormat instanceof DecimalFormat) {
                decimalFormat = (DecimalFormat) numberFormat;
            } else {
                decimalFormat = new DecimalFormat();
            }
            // The format is cached before being configured; the later changes apply to this same
            // object.
            cache.put(ibuLocale.getLocale(), decimalFormat);
            String format = Shark.getStringWithAppid(APP_ID, R.string.key_l10n_number_format);
            String decimal = Shark.getStringWithAppid(APP_ID, R.string.key_l10n_number_separator_decimal);
            String grouping = Shark.getStringWithAppid(APP_ID, R.string.key_l10n_number_separator_grouping);

            if (isUsableValue(format)) {
                try {
                    // A pattern that applyPattern rejects is ignored, leaving the locale's own
                    // pattern in place.
                    decimalFormat.applyPattern(format);
                } catch (Exception e) {
                    String m = e.getMessage();
                }
            }

            // getDecimalFormatSymbols returns a copy, so the edited symbols take effect only
            // through the setDecimalFormatSymbols call at the end.
            DecimalFormatSymbols formatSymbols = decimalFormat.getDecimalFormatSymbols();
            if (isUsableValue(decimal)) {
                String splText = L10nNumberFormatterConfig.getDecimalSeparator(decimal);
                if (!TextUtils.isEmpty(splText)) {
                    // Only the first character of the mapped separator is used; for example, COMMA
                    // gives ','.
                    char[] chars = splText.toCharArray();
                    if (chars.length > 0) {
                        formatSymbols.setDecimalSeparator(chars[0]);
                    }
                }
            }

            if (isUsableValue(grouping)) {
                String splText = L10nNumberFormatterConfig.getGroupingSeparator(grouping);
                if (!TextUtils.isEmpty(splText)) {
                    char[] chars = splText.toCharArray();
                    if (chars.length > 0) {
                        formatSymbols.setGroupingSeparator(chars[0]);
                    }
                }
            }
            decimalFormat.setDecimalFormatSymbols(formatSymbols);
        }
        return decimalFormat;
    }

    /**
     * "-1" is the config marker for no value and is treated the same as empty.
     */
    private static boolean isUsableValue(String configValue) {
        return !TextUtils.isEmpty(configValue) && !TextUtils.equals(NO_VALUE, configValue);
    }
}
