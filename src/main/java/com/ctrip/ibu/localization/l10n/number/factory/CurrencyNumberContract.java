/*
 * Declares the styling setters a currency formatter offers on top of the plain number settings,
 * each returning the builder type for chaining.
 */
package com.ctrip.ibu.localization.l10n.number.factory;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;

/**
 * N is bound to the implementing class, so each setter returns the concrete builder;
 * CurrencyBuilder uses itself as N.
 */
public interface CurrencyNumberContract<N extends CurrencyNumberContract> extends NumberContract<N> {
    N setCurrencyColor(@ColorInt int color);
    N setCurrencyTextSize(@Dimension int textSize);
    N setSymbolTextSize(Context context, @DimenRes int res);

    N setSymbolPadding(int padding);

    N setSymbolColor(Context context, @ColorRes int colorRes);

    N setCurrencyPadding(@Dimension int padding);

    N setNumberTextSize(Context context, @DimenRes int res);

    N setNumberColor(@ColorInt int color);

    N setNumberPadding(int padding);

    N setNumberSpans(Object... spans);

    N setSymbolSpans(Object... spans);

    N setBackgroundColor(Context context, @ColorRes int colorRes);

    N setCurrencyCode(String currencyCode);
}
