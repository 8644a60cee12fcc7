/*
 * Plain holder. isAllList is a boxed Boolean that may be null, so it must be checked before
 * unboxing.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import java.util.List;
import java.util.Map;

/**
 * What a custom view of the gallery list gets when an image is clicked.
 */
public class ImageItemClickCallBackModel {
    public Boolean isAllList;
    public GalleryV2ImageItem imageItem;
    public List<GalleryV2ImageItem> listImageItems;
    public Map<String, List<GalleryV2ImageItem>> secondDatas;
}
