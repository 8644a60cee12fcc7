/*
 * As a Java enum it is serializable, so it travels inside GalleryDetailOption.
 */
package ctrip.base.ui.gallery;

/**
 * What swiping past the last image does when a scroll-right tip is shown: QUIT closes the gallery,
 * COMPLETE only shows that all images were seen.
 */
public enum ScrollRightTipsType {
    QUIT,
    COMPLETE
}
