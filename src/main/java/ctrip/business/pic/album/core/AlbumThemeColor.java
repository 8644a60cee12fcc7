/*
 * Chooses the album's theme colour from its AlbumConfig and holds fixed colours for the background
 * and disabled states.
 */
package ctrip.business.pic.album.core;

import android.graphics.Color;

import java.io.Serializable;

public class AlbumThemeColor implements Serializable {

    private static final int DEFAULT_THEME_COLOR = Color.parseColor("#0086F6");
    public static final int THEME_BG_COLOR = Color.parseColor("#FFFFFF");
    public static final int THEME_DISABLE_COLOR = Color.parseColor("#EFEFEF");
    /**
     * Not final, unlike the other colours, so any caller can reassign it for the whole process.
     */
    public static int THEME_DISABLE_TEXT_COLOR = Color.parseColor("#999999");

    public static int getThemecolor(AlbumConfig albumConfig) {
        // A missing config or theme gets the default colour, as do BLUE and any theme other than
        // GREEN.
        if (albumConfig == null || albumConfig.getAlbumTheme() == null) {
            return DEFAULT_THEME_COLOR;
        }
        if (albumConfig.getAlbumTheme() == AlbumConfig.AlbumTheme.BLUE) {
            return DEFAULT_THEME_COLOR;
        } else if (albumConfig.getAlbumTheme() == AlbumConfig.AlbumTheme.GREEN) {
            return Color.parseColor("#2FCFBB");
        }
        return DEFAULT_THEME_COLOR;
    }
}
