/*
 * Builds theme-dependent backgrounds and text colors for album views. The GREEN album theme draws
 * a left-to-right gradient from the cc_green to the cc_blue resource color, and other themes use
 * cc_blue alone; both colors are resolved once at class load and are 0 if no context exists then.
 * Public setters pick colors and delegate shape building to getThemeDrawable or getDrawable, which
 * convert corner sizes from dp to pixels through DensityUtils.
 */
package ctrip.business.pic.album.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.foundation.FoundationContextHolder;

public class AlbumThemeUtils {

    public static final int DEFAULT_THEME_COLOR = FoundationContextHolder.context != null ? FoundationContextHolder.context.getResources().getColor(R.color.cc_blue) : 0;
    private static final int GS_THEME_COLOR = FoundationContextHolder.context != null ? FoundationContextHolder.context.getResources().getColor(R.color.cc_green) : 0;

    public static final int THEME_BG_COLOR = Color.parseColor("#FFFFFF");
    public static final int THEME_DISABLE_COLOR = Color.parseColor("#EFEFEF");
    public static int THEME_DISABLE_TEXT_COLOR = Color.parseColor("#999999");

    public static void setTextViewThemeColor(AlbumConfig albumConfig, TextView tvPreview) {
        if (albumConfig != null && albumConfig.getAlbumTheme() == AlbumConfig.AlbumTheme.GREEN) {
            // The gradient runs horizontally from x=0 to x equal to the text size in pixels, and
            // CLAMP holds the end color beyond, so with 42 px text only the first 42 px shift from
            // green to blue.
            LinearGradient linearGradient = new LinearGradient(0, tvPreview.getPaint().getTextSize(), tvPreview.getPaint().getTextSize(), tvPreview.getPaint().getTextSize(), GS_THEME_COLOR, DEFAULT_THEME_COLOR, Shader.TileMode.CLAMP);
            tvPreview.getPaint().setShader(linearGradient);
            tvPreview.invalidate();
        } else {
            tvPreview.setTextColor(DEFAULT_THEME_COLOR);
        }
    }


    /**
     * A non-null color overrides the theme with a solid fill; a negative cornerDp leaves corners
     * square.
     */
    public static void setViewThemeBg(AlbumConfig albumConfig, float cornerDp, Integer color, View view) {
        if (color != null) {
            setViewDrawableBg(cornerDp, new int[]{color}, view);
            return;
        } else {
            if (albumConfig != null && albumConfig.getAlbumTheme() == AlbumConfig.AlbumTheme.GREEN) {
                setViewDrawableBg(cornerDp, new int[]{GS_THEME_COLOR, DEFAULT_THEME_COLOR}, view);
            } else {
                setViewDrawableBg(cornerDp, new int[]{DEFAULT_THEME_COLOR}, view);
            }
        }
    }

    public static void setViewOvalBg(int color, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    /**
     * Styles one half of a two-tab switch: unchecked shows a 1 px cc_blue outline with no fill,
     * checked is filled with the theme colors. left rounds the top-right and bottom-right corners
     * by 4 dp; otherwise the top-left and bottom-left are rounded.
     */
    public static void setTabTheme(Context context, RadioButton rbTab, boolean left, AlbumConfig albumConfig) {
        int[] colors;
        if (albumConfig != null && albumConfig.getAlbumTheme() == AlbumConfig.AlbumTheme.GREEN) {
            colors = new int[]{GS_THEME_COLOR, DEFAULT_THEME_COLOR};
        } else {
            colors = new int[]{DEFAULT_THEME_COLOR};
        }

        GradientDrawable normal;
        GradientDrawable checked;

        if (left) {
            normal = getDrawable(context, 0, 4, 4, 0, null, 1, DEFAULT_THEME_COLOR);
            checked = getDrawable(context, 0, 4, 4, 0, colors, 0, 0);
        } else {
            normal = getDrawable(context, 4, 0, 0, 4, null, 1, DEFAULT_THEME_COLOR);
            checked = getDrawable(context, 4, 0, 0, 4, colors, 0, 0);
        }

        rbTab.setBackground(getSelector(context, normal, checked));
        rbTab.setTextColor(createColorStateList(DEFAULT_THEME_COLOR));
    }

    private static void setViewDrawableBg(float cornerDp, int[] colors, View view) {
        Drawable drawable = getThemeDrawable(cornerDp, colors);
        view.setBackground(drawable);
    }

    /**
     * Two or more colors make a left-to-right gradient, one gives a solid fill, and null or empty
     * leaves the drawable unfilled.
     */
    private static Drawable getThemeDrawable(float cornerDp, int[] colors) {
        GradientDrawable drawable = new GradientDrawable();
        if (colors != null && colors.length > 0) {
            if (colors.length >= 2) {
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                drawable.setColors(colors);
            } else {
                drawable.setColor(colors[0]);
            }

        }
        if (cornerDp >= 0) {
            drawable.setCornerRadius(DensityUtils.dp2px(FoundationContextHolder.getContext(), cornerDp));
        }
        return drawable;
    }


    public static void setCornerRadius(Context context, int cornerDp, int solidColor, View view) {
        int radius = DensityUtils.dp2px(context, cornerDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setCornerRadiusAndBorder(Context context, int cornerDp, int solidColor, View view) {
        int radius = DensityUtils.dp2px(context, cornerDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        // The stroke width is 2 raw pixels, not dp.
        drawable.setStroke(2, Color.parseColor("#FFFFFF"));
        view.setBackground(drawable);
    }

    /**
     * radii holds x and y radius pairs per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as setCornerRadii expects. Exactly two colors make a gradient; any other
     * non-empty array uses only its first color. stroke is in pixels and is applied even when 0.
     */
    private static GradientDrawable getDrawable(Context context,
                                                float topLeftDp,
                                                float topRightDp,
                                                float bottomRightDp,
                                                float bottomLeftDp,
                                                int[] colors,
                                                int stroke, int strokeColor) {
        float[] radii = {topLeftDp, topLeftDp, topRightDp, topRightDp, bottomRightDp, bottomRightDp, bottomLeftDp, bottomLeftDp};
        for (int i = 0; i < radii.length; i++) {
            radii[i] = DensityUtils.dp2px(context, radii[i]);
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);

        if (colors != null && colors.length > 0) {
            if (colors.length == 2) {
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                drawable.setColors(colors);
            } else {
                drawable.setColor(colors[0]);
            }
        }
        drawable.setStroke(stroke, strokeColor);
        return drawable;
    }

    /**
     * ColorStateList takes the first matching state set, so checked plus enabled gives white text,
     * enabled alone gives the theme color, and the empty set last covers disabled tabs.
     */
    private static ColorStateList createColorStateList(int color) {
        int[] colors = new int[]{THEME_BG_COLOR, color, color};
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}, new int[]{}};
        return new ColorStateList(states, colors);
    }

    /**
     * The empty state set matches every state, so it must be added after the checked one or it
     * would shadow it.
     */
    private static StateListDrawable getSelector(Context context, Drawable normal, Drawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
