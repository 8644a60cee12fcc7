/*
 * A pair of public fields; either URL stays null if it is never set.
 */
package ctrip.base.ui.videoplayer.preload;

/**
 * One video to preload: its URL and its cover image.
 */
public class CTVideoPreloadResources {

    public String videoUrl;

    public String coverImageUrl;
}
