/*
 * Carries one photo entry as converted from React Native parameters and turns it into the
 * gallery's ImageItem, so the photo browser plugin can give native gallery code the model it
 * expects.
 */
package ctrip.business.plugin.crn.photobrowser;

import ctrip.base.ui.gallery.GalleryUserInformation;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.foundation.ProguardKeep;

/**
 * 类似于ImageItem 但是没有SmallUrl
 */
@ProguardKeep
public class CRNImageItem {

    /**
     * 大图地址
     */
    public String imageUrl;

    /**
     * 缩略图地址
     */
    public String imageThumbnailUrl;

    /**
     * 图片的描述文案
     */
    public String imageDescription;

    public String category;

    public String titleJumpUrl;

    public String imageTitle;

    public String titleIconUrl;

    public int groupId;

    public int itemIdInGroup;

    public int itemCountInGroup;

    public CTVideoPlayerPagerParams videoPlayerModel;
    public GalleryUserInformation userInformation;

    /**
     * Builds a new ImageItem on each call and renames fields along the way: imageUrl becomes
     * largeUrl, imageThumbnailUrl becomes smallUrl, imageTitle becomes name and itemCountInGroup
     * becomes groupCount. The video and user objects are assigned by reference, so both items
     * point at the same instances.
     */
    public ImageItem toImageItem() {
        ImageItem item = new ImageItem();
        item.largeUrl = this.imageUrl;
        item.smallUrl = this.imageThumbnailUrl;
        item.category = this.category;
        item.description = this.imageDescription;
        item.titleJumpUrl = this.titleJumpUrl;
        item.name = this.imageTitle;
        item.titleIconUrl = this.titleIconUrl;
        item.groupId = this.groupId;
        item.itemIdInGroup = this.itemIdInGroup;
        item.groupCount = this.itemCountInGroup;
        item.videoPlayerModelParams = this.videoPlayerModel;
        item.userInformation = this.userInformation;
        return item;
    }

}
