/*
 * Process-wide holder for the current GalleryV2Option, created lazily with double-checked locking.
 * setGalleryOption stores the option, getGalleryOption reads it, and after clear, reads return
 * null.
 */
package ctrip.base.ui.gallery.gallerylist;

import ctrip.base.ui.gallery.gallerylist.model.GalleryV2Option;

public class GalleryV2Manager {

    private static GalleryV2Manager instance;
    private GalleryV2Option galleryOption;

    private GalleryV2Manager(){}

    public static GalleryV2Manager getInstance(){
        if (instance == null) {
            synchronized (GalleryV2Manager.class) {
                if (instance == null) {
                    instance = new GalleryV2Manager();
                }
            }
        }
        return instance;
    }

    public void clear(){
        if (galleryOption != null) {
            galleryOption = null;
        }
    }

    public GalleryV2Option getGalleryOption() {
        return galleryOption;
    }

    public void setGalleryOption(GalleryV2Option galleryOption) {
        this.galleryOption = galleryOption;
    }
}
