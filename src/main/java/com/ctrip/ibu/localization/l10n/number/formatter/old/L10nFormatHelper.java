/*
 * Builds a currency display string from the format and symbol that RealCurrencyFormatter returns
 * for a currency code. getSymbolOrder compares where the "%1$s" and "%2$s" placeholders sit in the
 * format to choose START or END. formatCurrency then joins the symbol with whatever format text is
 * left once both placeholders are removed, putting the symbol first for START and last for END.
 */
package com.ctrip.ibu.localization.l10n.number.formatter.old;

import android.text.TextUtils;

import com.ctrip.ibu.localization.l10n.number.CurrencySymbolOrder;
import com.ctrip.ibu.localization.l10n.number.formatter.RealCurrencyFormatter;

@Deprecated
public class L10nFormatHelper {
    private static final String FIRST_ARG_PLACEHOLDER = "%1$s";
    private static final String SECOND_ARG_PLACEHOLDER = "%2$s";

    /**
     * Only the two placeholder tokens are removed, so any other literal text in the format, such
     * as a separating space, is kept. A null or empty format gives "".
     */
    private static String stripPlaceholders(final String currencyCode) {
        final String currencyFormat = RealCurrencyFormatter.getCurrencyFormat(currencyCode);
        if (TextUtils.isEmpty(currencyFormat)) return "";

        return currencyFormat.replace(FIRST_ARG_PLACEHOLDER, "").replace(SECOND_ARG_PLACEHOLDER, "");
    }

    private static String getRawPattern(final String currencyCode) {
        return RealCurrencyFormatter.getCurrencySymbol(currencyCode);
    }

    /*
     * Returns the symbol order derived from the placeholder positions in the currency format
     */
    public static CurrencySymbolOrder getSymbolOrder(final String currencyCode) {
        final String currencyFormat = RealCurrencyFormatter.getCurrencyFormat(currencyCode);
        // A missing, empty or incomplete format, lacking either placeholder, falls back to START.
        if (TextUtils.isEmpty(currencyFormat) || !currencyFormat.contains(SECOND_ARG_PLACEHOLDER)
                || !currencyFormat.contains(FIRST_ARG_PLACEHOLDER))
            return CurrencySymbolOrder.START;

        int indexOfOverallPlaceholder = currencyFormat.indexOf(SECOND_ARG_PLACEHOLDER);
        int indexOfSymbolPlaceholder = currencyFormat.indexOf(FIRST_ARG_PLACEHOLDER);

        // For example, "%1$s %2$s" puts "%2$s" at index 5 and "%1$s" at 0, so 5 > 0 gives START.
        // "%2$s %1$s" gives END.
        return indexOfOverallPlaceholder > indexOfSymbolPlaceholder
                ? CurrencySymbolOrder.START
                : CurrencySymbolOrder.END;
    }

    /*
     * Returns the formatted currency pattern
     */
    public static String formatCurrency(final String currencyCode) {
        CurrencySymbolOrder symbolOrder = getSymbolOrder(currencyCode);
        if (symbolOrder == null || symbolOrder == CurrencySymbolOrder.START) {
            // With format "%1$s %2$s", the stripped text is " ", so the result is the symbol
            // followed by a space.
            return getRawPattern(currencyCode) + stripPlaceholders(currencyCode);
        } else {
            return stripPlaceholders(currencyCode) + getRawPattern(currencyCode);
        }
    }
}
