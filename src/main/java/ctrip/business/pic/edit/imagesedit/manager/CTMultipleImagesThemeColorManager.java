/*
 * Supplies theme colors and drawables for the multi-image editor's buttons. The two base colors
 * are read from resources once, when the class loads. A per-instance type then chooses between a
 * two-color gradient and a solid fill for the main button.
 */
package ctrip.business.pic.edit.imagesedit.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.album.utils.DensityUtils;
import ctrip.foundation.FoundationContextHolder;

/**
 * 多图编辑界面主题色
 */
public class CTMultipleImagesThemeColorManager {

    private static final int DEFAULT_THEME_COLOR;
    private static final int GS_THEME_COLOR;

    static {
        // If no context exists at class load, both colors stay 0 for the life of the process.
        DEFAULT_THEME_COLOR = (FoundationContextHolder.context != null) ? FoundationContextHolder.context.getResources().getColor(R.color.cc_blue) : 0;
        GS_THEME_COLOR = (FoundationContextHolder.context != null) ? FoundationContextHolder.context.getResources().getColor(R.color.cc_green) : 0;
    }

    /**
     * Two or more colors give a left-to-right gradient, and one color gives a solid fill. With
     * null or empty colors, no color is set. A negative radius leaves the corners unrounded.
     */
    private static Drawable getThemeDrawable(float radiusDp, int[] colors) {

        GradientDrawable drawable = new GradientDrawable();

        if (colors != null && colors.length > 0) {
            if (colors.length >= 2) {
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                drawable.setColors(colors);
            } else {
                drawable.setColor(colors[0]);
            }
        }

        if (radiusDp >= 0.0f) {
            float radiusPx = DensityUtils.dp2px(FoundationContextHolder.getContext(), radiusDp);
            drawable.setCornerRadius(radiusPx);
        }
        return drawable;
    }

    private int themeColorType;

    public CTMultipleImagesThemeColorManager(int colorType) {
        this.themeColorType = colorType;
    }

    public Drawable getButtonBgDrawable(Context context) {

        Drawable drawable;

        // Type 1 blends the cc_green color into cc_blue. Any other value uses cc_blue alone. Both
        // variants use 4dp corners.
        if (themeColorType == 1) {
            drawable = getThemeDrawable(4.0f, new int[]{GS_THEME_COLOR, DEFAULT_THEME_COLOR});
        } else {
            drawable = getThemeDrawable(4.0f, new int[]{DEFAULT_THEME_COLOR});
        }

        return drawable;
    }

    /**
     * Returns the default color whatever the theme type is.
     */
    public int getSelectedColor() {
        return DEFAULT_THEME_COLOR;
    }

    public Drawable getApplyAllButtonDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.common_mul_edit_images_filter_checkbox_style);
    }

    public Drawable getProgressDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.common_mul_edit_images_filter_seek_progress);
    }

}
