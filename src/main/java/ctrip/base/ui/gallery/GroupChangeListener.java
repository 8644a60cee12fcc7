/*
 * PhotoViewDetailActivity implements this interface on its GalleryView. It turns
 * onScrollToNextGroup into a LoadMoreGalleryEvent on the event bus and onCloseGallery into
 * finishing the page.
 */
package ctrip.base.ui.gallery;

/**
 * Told when the gallery reaches the end of its loaded images, so more (the next group) can be
 * loaded: position is the page reached, item its image and lastGroupId the group of the last
 * loaded image. It is also told when the gallery closes, with the page and image shown then.
 */
public interface GroupChangeListener {
    void onScrollToNextGroup(int position, ImageItem item, int lastGroupId);

    void onCloseGallery(int position, ImageItem item);
}
