/*
 * Fixed set of title bar themes, each pairing the name string that pages use with ARGB colours for
 * the bar background, the icons and the title text.
 */
package ctrip.android.basebusiness.ui;

import android.graphics.Color;

/**
 * The title bar themes of native screens: the style name pages use, and the bar, icon and title
 * colours.
 */
public enum NativeTitleBarEnum {
    /**
     * Colours are packed ARGB ints; 0xFF333333 is an opaque dark grey, used for both icons and
     * title on this light bar.
     */
    WHITE_TITLE_BAR("white", Color.WHITE, 0xFF333333, 0xFF333333),
    BLUE_TITLE_BAR("blue", 0xFF099FDE, Color.WHITE, Color.WHITE),
    GRAY_TITLE_BAR("gray", 0xFFF5F5F5, 0xFF333333, 0xFF333333),
    /**
     * The bar colour has alpha 0, so whatever lies beneath the bar shows through; icons and title
     * are white.
     */
    TRANSPARENT_TITLE_BAR("transparent", Color.TRANSPARENT, Color.WHITE, Color.WHITE);

    private final String name;
    private final int backgroundColor;
    private final int iconColor;
    private final int titleColor;

    NativeTitleBarEnum(String name, int backgroundColor, int iconColor, int titleColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.iconColor = iconColor;
        this.titleColor = titleColor;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
