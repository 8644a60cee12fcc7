/*
 * Builds a styled currency string. An inner NumberBuilder formats the amount, and an
 * IBUCurrencyFormatStyle collects colours, sizes and spans. The setters only record settings and
 * return this for chaining, and format does all the work. format resolves the currency code and
 * derives the fraction-digit limits from that currency's minor digits. It then formats the amount,
 * places it with a symbol or code into the currency's pattern, and spans the amount and the
 * currency text separately. format writes its resolved values back into both objects, so a reused
 * builder keeps the code and digit limits from its first call.
 */
package com.ctrip.ibu.localization.l10n.number.factory;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.l10n.number.formatter.RealCurrencyFormatter;
import com.ctrip.ibu.localization.l10n.number.formatter.old.L10nFormatHelper;
import com.ctrip.ibu.localization.l10n.number.style.IBUCurrencyFormatStyle;
import com.ctrip.ibu.localization.site.IBUCurrencyManager;

import java.math.RoundingMode;
import java.util.List;

public class CurrencyBuilder implements CurrencyNumberContract<CurrencyBuilder> {
    /**
     * Record whether the caller gave explicit fraction limits. Without them, format uses the
     * currency's minor digits for both limits; with them, format keeps or clamps the caller's
     * value.
     */
    private boolean minimumDigitsSet = false;
    private boolean maximumDigitsSet = false;

    private NumberBuilder numberBuilder;
    private IBUCurrencyFormatStyle currencyStyle;

    /**
     * Each builder owns its own number formatter and style, so builders never share settings.
     */
    public CurrencyBuilder() {
        numberBuilder = new NumberBuilder();
        currencyStyle = new IBUCurrencyFormatStyle();
    }

    @Override
    public CurrencyBuilder setCurrencyColor(int color) {
        currencyStyle.addForegroundColor(color);
        return this;
    }

    @Override
    public CurrencyBuilder setCurrencyTextSize(int textSize) {
        currencyStyle.addAbsoluteSize(textSize);
        return this;
    }

    @Override
    public CurrencyBuilder setSymbolTextSize(Context context, int res) {
        currencyStyle.addAbsoluteSizeRes(context, res);
        return this;
    }

    @Override
    public CurrencyBuilder setSymbolPadding(int padding) {
        currencyStyle.addStyle(padding);
        return this;
    }

    @Override
    public CurrencyBuilder setRoundingMode(RoundingMode roundingMode) {
        numberBuilder.setRoundingMode(roundingMode);
        return this;
    }

    @Override
    public CurrencyBuilder setSymbolColor(Context context, int color) {
        currencyStyle.applySecondaryForegroundColorRes(context, color);
        return this;
    }

    @Override
    public CurrencyBuilder setNumberColor(int color) {
        currencyStyle.addSecondaryForegroundColor(color);
        return this;
    }

    @Override
    public CurrencyBuilder setCurrencyPadding(int padding) {
        currencyStyle.addSecondaryAbsoluteSize(padding);
        return this;
    }

    @Override
    public CurrencyBuilder setNumberTextSize(Context context, int res) {
        currencyStyle.addSecondaryAbsoluteSizeRes(context, res);
        return this;
    }

    @Override
    public CurrencyBuilder setNumberPadding(int padding) {
        currencyStyle.addSecondaryStyle(padding);
        return this;
    }

    @Override
    public CurrencyBuilder setNumberSpans(Object... spans) {
        currencyStyle.addSpan(spans);
        return this;
    }

    @Override
    public CurrencyBuilder setSymbolSpans(Object... spans) {
        currencyStyle.addSecondarySpan(spans);
        return this;
    }

    @Override
    public CurrencyBuilder setCurrencyCode(String currencyCode) {
        currencyStyle.setCurrencyName(currencyCode);
        return this;
    }

    @Override
    public CurrencyBuilder setGroupingUsed(boolean grouping) {
        numberBuilder.setGroupingUsed(grouping);
        return this;
    }

    @Override
    public CurrencyBuilder setMaximumFractionDigits(int newLimit) {
        this.maximumDigitsSet = true;
        numberBuilder.setMaximumFractionDigits(newLimit);
        return this;
    }

    @Override
    public CurrencyBuilder setMinimumFractionDigits(int newLimit) {
        this.minimumDigitsSet = true;
        numberBuilder.setMinimumFractionDigits(newLimit);
        return this;
    }

    /**
     * The background colour goes through addSpan, the same call setNumberSpans uses, with the
     * colour resource resolved through the given context.
     */
    @Override
    public CurrencyBuilder setBackgroundColor(Context context, int colorRes) {
        currencyStyle.addSpan(new BackgroundColorSpan(context.getResources().getColor(colorRes)));
        return this;
    }

    @Override
    public Spanned format(Number number) {
        // A missing code is replaced by the app's current currency and stored in the style, so
        // this builder keeps that code on later calls even if the current currency changes.
        if (currencyStyle.getCurrencyName() == null || TextUtils.isEmpty(currencyStyle.getCurrencyName())) {
            currencyStyle.setCurrencyName(IBUCurrencyManager.getInstance().getCurrentCurrency().getName());
        }

        // Example with 2 minor digits: with no explicit limits, min and max are both 2.
        // setMaximumFractionDigits(4) is cut to 2, while 1 stays 1. An explicit minimum stays as
        // set unless it is negative, in which case it falls back to 2.
        int minorDigits = RealCurrencyFormatter.getCurrencyMinorDigits(currencyStyle.getCurrencyName());
        if (minimumDigitsSet) {
            int setValue = numberBuilder.minimumFractionDigits;
            numberBuilder.setMinimumFractionDigits(setValue < 0 ? minorDigits : setValue);
        } else {
            numberBuilder.setMinimumFractionDigits(minorDigits);
        }
        if (maximumDigitsSet) {
            int setValue = numberBuilder.maximumFractionDigits;
            numberBuilder.setMaximumFractionDigits(setValue <= minorDigits ? setValue : minorDigits);
        } else {
            numberBuilder.setMaximumFractionDigits(minorDigits);
        }


        String amount = numberBuilder.format(number).toString();
        String format = RealCurrencyFormatter.getCurrencyFormat(currencyStyle.getCurrencyName());
        String currencySymbol = RealCurrencyFormatter.getCurrencySymbol(currencyStyle.getCurrencyName());
        String value;
        // In debug the symbol is used even when it is empty; in release an empty symbol is
        // replaced by the currency code. The pattern takes the currency text as argument 1 and the
        // amount as argument 2, so "%2$s %1$s" with code C and amount 12.50 gives "12.50 C".
        if (Shark.getConfiguration().isDebug() || !currencySymbol.equals("")) {
            value = String.format(format, currencySymbol, amount);
        } else {
            value = String.format(format, currencyStyle.getCurrencyName(), amount);
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(value);

        List<Object> mainSpans = currencyStyle.getSpans();
        if (mainSpans != null && !mainSpans.isEmpty()) {
            // Spans cover only the first place the amount text occurs in the result.
            int start = value.indexOf(amount);
            int end = start + amount.length();

            for (Object span: mainSpans) {
                try {
                    stringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    String m = e.getMessage();
                    if (Shark.getConfiguration().isDebug()) {
                        throw e;
                    }
                }
            }
        }

        List<Object> secondarySpans = currencyStyle.getSecondarySpans();
        if (secondarySpans != null && !secondarySpans.isEmpty()) {
            // The currency span target comes from L10nFormatHelper, not from the symbol picked
            // above. If that text is not in the result, indexOf gives -1 and setSpan throws into
            // the catch below.
            String targetStr = L10nFormatHelper.formatCurrency(currencyStyle.getCurrencyName());
            if (!TextUtils.isEmpty(targetStr)) {
                int start = value.indexOf(targetStr);
                int end = start + targetStr.length();

                for (Object span: secondarySpans) {
                    try {
                        stringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        String m = e.getMessage();
                        if (Shark.getConfiguration().isDebug()) {
                            throw e;
                        }
                    }
                }
            }
        }

        return stringBuilder;
    }
}
