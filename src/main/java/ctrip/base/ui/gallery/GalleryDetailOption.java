/*
 * Serializable holder for the detail screen's settings. Every field must itself be serializable so
 * the option can be written into the intent extra, which includes the ImageItem list, the tips
 * enum and the Class in customViewClass.
 */
package ctrip.base.ui.gallery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the gallery detail screen (GalleryDetailActivity) shows, passed in its intent as the
 * serializable extra "GalleryDetailOption".
 */
public class GalleryDetailOption implements Serializable {
    public ArrayList<ImageItem> images;
    public int galleryIndex;
    public int galleryScrollx;
    public boolean hideDownload;
    public int categoryIndex;
    public String pageId;
    /** Text of the page shown after the last image; none when empty. */
    public String scrollRightTips;
    public ScrollRightTipsType scrollRightTipsType;
    /** A GalleryDetailCustomBaseView subclass shown in the bottom bar; null for none. */
    public Class<?> customViewClass;
}
