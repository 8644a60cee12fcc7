/*
 * A Serializable bean with public fields, so it can be put into a Bundle. The three flags default
 * to false and userInformation to null until the caller sets them.
 */
package ctrip.base.ui.videoplayer.player.model;

import java.io.Serializable;

import ctrip.base.ui.gallery.GalleryUserInformation;

/**
 * What the gallery asks the video player view to show around a video: the page number, the
 * loading text, the close icon for vertical videos and the author's information.
 */
public class VideoBusinessInfo implements Serializable {

    public boolean showPageNumTxt;
    public boolean showLoadingTxt;
    public boolean showCloseIconIfVertical;
    public GalleryUserInformation userInformation;
}
