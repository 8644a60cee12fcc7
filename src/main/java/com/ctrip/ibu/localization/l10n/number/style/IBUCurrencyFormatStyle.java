/*
 * Collects text spans in two separate groups, a primary and a secondary one, together with a
 * currency name. Each add method wraps a color, size or style in the matching Android span and
 * stores it in its group's SpanRepository. The resource variants first resolve the resource
 * through the given Context. Within one group only the latest span of each class is kept, so a
 * second ForegroundColorSpan replaces the first. Callers read both groups through getSpans and
 * getSecondarySpans.
 */
package com.ctrip.ibu.localization.l10n.number.style;

import android.content.Context;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.core.content.ContextCompat;

import com.ctrip.ibu.localization.site.IBUCurrencyManager;

import java.util.ArrayList;
import java.util.List;

public class IBUCurrencyFormatStyle {
    private SpanRepository spans;
    private SpanRepository secondarySpans;
    private String currencyName;

    public IBUCurrencyFormatStyle() {
        // The currency name is read once, at construction. A later change of the current currency
        // shows up here only through setCurrencyName.
        currencyName = IBUCurrencyManager.getInstance().getCurrentCurrency().getName();
        spans = new SpanRepository();
        secondarySpans = new SpanRepository();
    }

    public void addSpan(final Object... ss) {
        spans.addSpans(ss);
    }

    public void addSecondarySpan(final Object... ss) {
        secondarySpans.addSpans(ss);
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * Returns the repository's own list rather than a copy. It is null until an add call has
     * passed a non-null array.
     */
    public List<Object> getSpans() {
        return spans.getSpans();
    }

    public List<Object> getSecondarySpans() {
        return secondarySpans.getSpans();
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void applyForegroundColorRes(Context context, @ColorRes int colorRes) {
        addForegroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void addForegroundColor(@ColorInt int color) {
        addSpan(new ForegroundColorSpan(color));
    }

    /**
     * AbsoluteSizeSpan built from a plain int treats the size as pixels.
     */
    public void addAbsoluteSize(@Dimension int size) {
        addSpan(new AbsoluteSizeSpan(size));
    }

    public void addAbsoluteSizeRes(Context context, @DimenRes int sizeRes) {
        // getDimensionPixelSize converts the dimension resource to a whole number of pixels before
        // the span is built.
        addAbsoluteSize(context.getResources().getDimensionPixelSize(sizeRes));
    }

    public void addStyle(int style) {
        addSpan(new StyleSpan(style));
    }

    public void applySecondaryForegroundColorRes(Context context, @ColorRes int colorRes) {
        addSecondaryForegroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void addSecondaryForegroundColor(@ColorInt int color) {
        addSecondarySpan(new ForegroundColorSpan(color));
    }

    public void addSecondaryAbsoluteSize(@Dimension int size) {
        addSecondarySpan(new AbsoluteSizeSpan(size));
    }

    public void addSecondaryAbsoluteSizeRes(Context context, @DimenRes int sizeRes) {
        addSecondaryAbsoluteSize(context.getResources().getDimensionPixelSize(sizeRes));
    }

    public void addSecondaryStyle(int style) {
        addSecondarySpan(new StyleSpan(style));
    }

    /**
     * Holds two parallel lists kept index-aligned: entry i of spanClasses is the runtime class of
     * entry i of spanObjects.
     */
    private static class SpanRepository {
        private List<Class> spanClasses;
        private List<Object> spanObjects;

        void addSpans(final Object... ss) {
            // A null array is ignored, and null elements are skipped inside the loop.
            if (ss == null) return;
            if (spanClasses == null) spanClasses = new ArrayList<>();
            if (spanObjects == null) spanObjects = new ArrayList<>();

            for (Object o : ss) {
                if (o == null) continue;
                // Duplicates are matched by exact runtime class. Given [red ForegroundColorSpan,
                // AbsoluteSizeSpan], adding a blue ForegroundColorSpan removes red at index 0 from
                // both lists and appends blue, leaving [AbsoluteSizeSpan, blue]. The replacing
                // span therefore moves to the end.
                if (spanClasses.contains(o.getClass())) {
                    int index = spanClasses.indexOf(o.getClass());
                    spanClasses.remove(index);
                    spanObjects.remove(index);
                }

                spanClasses.add(o.getClass());
                spanObjects.add(o);
            }
        }

        List<Object> getSpans() {
            return spanObjects;
        }
    }
}
