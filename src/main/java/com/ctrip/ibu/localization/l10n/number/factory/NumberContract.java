package com.ctrip.ibu.localization.l10n.number.factory;

import android.text.Spanned;

import java.math.RoundingMode;

/**
 * Fluent formatting contract; N is the implementing type so setters can be chained.
 */
public interface NumberContract<N extends NumberContract> {
    N setGroupingUsed(boolean groupingUsed);

    /**
     * Sets the maximum number of digits allowed in the fraction portion of a number.
     *
     * @param newLimit The maximumFractionDigits value.
     */
    N setMaximumFractionDigits(int newLimit);

    /**
     * Sets the minimum number of digits allowed in the fraction portion of a number.
     *
     * @param newLimit The minimumFractionDigits value.
     */
    N setMinimumFractionDigits(int newLimit);

    /**
     * Passing null means the implementation's default mode.
     */
    N setRoundingMode(RoundingMode roundingMode);

    Spanned format(Number number);
}
