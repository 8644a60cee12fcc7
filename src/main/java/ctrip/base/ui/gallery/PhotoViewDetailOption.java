/*
 * Not serializable: it reaches the activity through a static field, not the intent. The activity
 * clamps position into the image range and finishes at once when images is null or empty. Invalid
 * JSON in shareDataListString is ignored, and logExtra is cast unchecked to Map<String, Object>.
 */
package ctrip.base.ui.gallery;

import java.util.ArrayList;
import java.util.Map;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.business.plugin.InvokFromPlatform;

/**
 * What the full-page detail screen (PhotoViewDetailActivity) shows: the images and the one to
 * start at, who opened it, and which buttons and texts it shows.
 */
public class PhotoViewDetailOption {
    public int position;
    public ArrayList<ImageItem> images;
    public String businessCode;
    public String pageId;
    public String customPageId;
    public InvokFromPlatform platform;
    public boolean hideDownload;
    public boolean needHideShareBtn;
    public boolean hideIndexIndicator;
    /** Share list as a JSON array string; null when there is none. */
    public String shareDataListString;
    /** Image (URL) of the custom button at the top right; null for none. */
    public String rightCustomImageArrayStringItem;
    public CTVideoPlayerModel.DescribeStyleEnum describeStyle;
    public Map logExtra;
    public String videoId;
}
