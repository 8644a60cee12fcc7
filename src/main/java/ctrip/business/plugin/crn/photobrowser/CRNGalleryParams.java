/*
 * A plain field bag. GalleryV2PluginTask copies each field into a GalleryV2Option.Builder, and
 * copies otherKey and specialKey only when they are non-empty.
 */
package ctrip.business.plugin.crn.photobrowser;

import ctrip.base.ui.gallery.gallerylist.model.GalleryImageBrowserConfigs;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2Option;
import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;

/**
 * The arguments of the CRN "PhotoBrowser" plugin's showNewGalleryBrowser: the images of the
 * gallery list and the settings of its GalleryV2Option, under the option's names.
 */
@ProguardKeep
public class CRNGalleryParams {
    /**
     * Null items make openNewGalleryPager return without opening anything.
     */
    public ArrayList<GalleryV2ImageItem> items;
    public String buChanel;
    public String pageId;
    public GalleryV2Option.ImageAspectRatioType aspectRatio;
    public boolean isShowFirstNumber;
    public boolean isShowSecondNumber;
    public boolean isShowSecond;
    public boolean isShowSpecial;
    public String bottomInfo;
    public String bottomInfoUrl;
    public String galleryTitle;
    public String otherKey;
    public String specialKey;
    /**
     * Passed to setCellsOfSection as it is; 0 when the caller leaves it out.
     */
    public int cellsOfSection;
    public GalleryImageBrowserConfigs imageBrowserConfigs;
    public String crnBottomViewUrl;
}
