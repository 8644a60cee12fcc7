/*
 * A plain mutable holder with public fields and no synchronization; isPrepared starts false and
 * both sizes start at 0.
 */
package ctrip.base.ui.videoplayer.player.shareInstance;

/**
 * State of a media player shared between the views that use one player instance.
 */
public class VideoPlayerStatusDataModel {

    public boolean isPrepared;

    /** The video's size once the player knows it. */
    public int width;

    public int height;
}
