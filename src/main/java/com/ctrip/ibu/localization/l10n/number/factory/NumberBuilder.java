/*
 * Formats a plain number with grouping, fraction-digit limits and a rounding mode. The defaults
 * are grouping on, 0 to 2 fraction digits and HALF_EVEN. Setters only store values. format applies
 * them to the locale-configured DecimalFormat from RealNumberFormatter and wraps the text together
 * with its source number.
 */
package com.ctrip.ibu.localization.l10n.number.factory;

import android.text.Spanned;

import com.ctrip.ibu.localization.l10n.entity.L10nNumberSpannableString;
import com.ctrip.ibu.localization.l10n.number.formatter.RealNumberFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberBuilder implements NumberContract<NumberBuilder> {
    protected int maximumFractionDigits = 2;
    protected int minimumFractionDigits = 0;
    protected boolean groupingUsed = true;
    private final RoundingMode defaultRoundingMode = RoundingMode.HALF_EVEN;
    protected RoundingMode roundingMode = defaultRoundingMode;


    public NumberBuilder() {
    }

    @Override
    public NumberBuilder setGroupingUsed(boolean grouping) {
        this.groupingUsed = grouping;
        return this;
    }

    @Override
    public NumberBuilder setMaximumFractionDigits(int newLimit) {
        this.maximumFractionDigits = newLimit;
        return this;
    }

    @Override
    public NumberBuilder setMinimumFractionDigits(int newLimit) {
        this.minimumFractionDigits = newLimit;
        return this;
    }

    @Override
    public NumberBuilder setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
        return this;
    }

    @Override
    public Spanned format(Number number) {
        // Zero with no required fraction digits skips DecimalFormat and returns "0". With a
        // minimum of 2, zero goes on to give 0 plus two zero digits after the locale's decimal
        // separator.
        if (number.doubleValue() == 0.0 && minimumFractionDigits <= 0) {
            return new L10nNumberSpannableString("0", number);
        }
        DecimalFormat format = RealNumberFormatter.getDecimalFormat();
        // All settings are applied on every call because the DecimalFormat is a cached per-thread
        // instance that still carries the previous caller's settings. A null rounding mode falls
        // back to HALF_EVEN.
        format.setGroupingUsed(groupingUsed);
        format.setRoundingMode(roundingMode == null ? defaultRoundingMode : roundingMode);
        format.setMinimumFractionDigits(minimumFractionDigits);
        format.setMaximumFractionDigits(maximumFractionDigits);
        return new L10nNumberSpannableString(format.format(number), number);
    }
}
