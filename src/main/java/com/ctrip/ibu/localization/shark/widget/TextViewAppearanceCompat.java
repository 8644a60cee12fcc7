/*
 * Copies a lineSpacingExtra value onto a TextView while keeping its current spacing multiplier.
 * The value comes either from a given style or from the text appearance that the view's attributes
 * refer to. Each lookup reads one attribute, and the TypedArrays obtained are recycled in finally
 * blocks.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

class TextViewAppearanceCompat {
    private static final int[] TEXT_APPEARANCE_ATTRS = {
            android.R.attr.textAppearance,
    };
    private static final int[] LINE_SPACING_ATTRS = {
            android.R.attr.lineSpacingExtra,
    };
    private static final int LINE_SPACING_ATTR_BY_DIMEN_FLAG = 0;
    private static final int LINE_SPACING_STYLE_FLAG = 0;

    /**
     * Works in two steps: it resolves the textAppearance resource from the attributes and the
     * default style attribute, then reads lineSpacingExtra from that appearance. It returns 0 when
     * no appearance is set.
     */
    private static float getLineSpacingFromAppearance(Context base, @Nullable AttributeSet attrs,
                                                      int defStyle) {
        TypedArray textAppearance = null;
        TypedArray lineSpacingAppearance = null;
        try {
            textAppearance = base.obtainStyledAttributes(attrs, TEXT_APPEARANCE_ATTRS, defStyle, 0);
            int textAppearanceId = textAppearance.getResourceId(0, -1);

            if (textAppearanceId != -1) {
                lineSpacingAppearance = base.obtainStyledAttributes(textAppearanceId, LINE_SPACING_ATTRS);
                return getLineSpacingDimension(lineSpacingAppearance);
            }
        } finally {
            if (textAppearance != null) {
                textAppearance.recycle();
            }
            if (lineSpacingAppearance != null) {
                lineSpacingAppearance.recycle();
            }
        }

        return 0.0f;
    }

    /**
     * Reads index 0 of a LINE_SPACING_ATTRS array, and only when that entry resolves to a resource
     * id; otherwise, and for a null array, the spacing is 0.
     */
    private static float getLineSpacingDimension(TypedArray array) {
        if (array == null) {
            return 0.0f;
        }
        int spacingId = array.getResourceId(LINE_SPACING_ATTR_BY_DIMEN_FLAG, -1);
        if (spacingId == -1) {
            return 0.0f;
        }

        return array.getDimension(LINE_SPACING_ATTR_BY_DIMEN_FLAG, 0.0f);
    }

    /**
     * Sets the extra spacing from the given style, or 0 when the style has none; an exception
     * before setLineSpacing leaves the spacing unchanged.
     */
    public static void applyLineSpacingStyle(TextView view, @StyleRes int style) {
        TypedArray a = null;
        try {
            a = view.getContext().obtainStyledAttributes(style, LINE_SPACING_ATTRS);
            view.setLineSpacing(getLineSpacingDimension(a), view.getLineSpacingMultiplier());
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * When the extra spacing is zero or negative it is replaced by the appearance's value, which
     * is 0 if none is found; an exception leaves it as it was.
     */
    public static void applyLineSpacingFromAttrs(TextView view, @Nullable AttributeSet attrs,
                                                 int defStyle) {
        // an explicitly set line spacing takes precedence over the text appearance
        if (view.getLineSpacingExtra() > 0.0f) {
            return;
        }
        try {
            view.setLineSpacing(getLineSpacingFromAppearance(view.getContext(), attrs, defStyle), view.getLineSpacingMultiplier());
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
