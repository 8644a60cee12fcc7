/*
 * Serializable plain holder carried in GalleryV2SetInfo; hideSaveImageButton defaults to false and
 * pageId to null.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import java.io.Serializable;

/**
 * How the detail page opened from a gallery list image behaves.
 */
public class GalleryImageBrowserConfigs implements Serializable {
    public boolean hideSaveImageButton;
    public String pageId;
}
