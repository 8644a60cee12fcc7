/*
 * Abstract holder for a business's top and bottom views. The activity arrives through setContext,
 * and getContext returns null until that call. onImageClick and onActivityDestroy do nothing
 * unless a subclass overrides them.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.app.Activity;
import android.view.View;

import ctrip.base.ui.gallery.gallerylist.model.ImageItemClickCallBackModel;

/**
 * A business's own views for the gallery list screen (top and bottom areas), handed in through
 * GalleryV2Option; it also hears image clicks.
 */
public abstract class GalleryV2CustomBaseView {
    protected Activity mContext;

    public void setContext(Activity context) {
        mContext = context;
    }

    public Activity getContext() {
        return mContext;
    }

    /** The view for the bottom area, or null for none. */
    public abstract View initBottomView();

    /** The view for the top area, or null for none. */
    public abstract View initTopView();

    public void onImageClick(ImageItemClickCallBackModel model) {
    }

    public void onActivityDestroy() {
    }
}
