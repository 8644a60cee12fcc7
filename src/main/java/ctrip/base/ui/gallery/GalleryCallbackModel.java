/*
 * Plain holder passed to gallery callbacks; its public fields are set directly.
 */
package ctrip.base.ui.gallery;

/**
 * What a gallery callback is told about: the image shown and its index.
 */
public class GalleryCallbackModel {
    public ImageItem imageItem;
    public int currentIndex;
}
