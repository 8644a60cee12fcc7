/*
 * Each constant pairs a style name with four ARGB colours: background, icon, title and bottom
 * line, in that order. The two transparent styles have identical colours, a clear background and
 * line with white icons and title, and differ only in name.
 */
package ctrip.android.view.h5.view;

/**
 * The nav-bar styles an H5 page asks for by name (its URL's navBarStyle/statusBarStyle), with the
 * colours of the bar, its icons, its title and its bottom line.
 */
public enum H5TitleBarEnum {
    /**
     * Colours are written as 0xAARRGGBB: an alpha of 0xff is opaque, and an alpha of 0x00, as in
     * the transparent rows, is fully see-through.
     */
    BLUE_TITLE_BAR("blue", 0xff099fde, 0xffffffff, 0xffffffff, 0xff099fde),
    WHITE_TITLE_BAR("white", 0xffffffff, 0xff333333, 0xff333333, 0xffdddddd),
    GRAY_TITLE_BAR("gray", 0xfff5f5f5, 0xff333333, 0xff333333, 0xffdddddd),
    TRANSPARENT_TITLE_BAR("transparent", 0x00000000, 0xffffffff, 0xffffffff, 0x00000000),
    TRANSPARENT_STATUS_BAR("transparent_status_bar", 0x00000000, 0xffffffff, 0xffffffff, 0x00000000);

    /**
     * getName returns this style name, such as blue, while name() still returns the constant, such
     * as BLUE_TITLE_BAR.
     */
    private final String name;
    private final int backgroundColor;
    private final int iconColor;
    private final int titleColor;
    private final int lineColor;

    H5TitleBarEnum(String name, int backgroundColor, int iconColor, int titleColor, int lineColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.iconColor = iconColor;
        this.titleColor = titleColor;
        this.lineColor = lineColor;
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

    public int getLineColor() {
        return lineColor;
    }
}
