/*
 * Formats a number by handing it to the given builder and returns that builder's styled result.
 */
package com.ctrip.ibu.localization.l10n.number;

import android.text.Spanned;

import com.ctrip.ibu.localization.l10n.number.factory.NumberContract;

public class L10nNumberManager {
    public static Spanned formatNumber(Number number, NumberContract manager) {
        return manager.format(number);
    }
}
