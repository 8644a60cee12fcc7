/*
 * Base for the bottom-bar views of the gallery detail screen. Subclasses must keep a public
 * (Context) constructor. They may override onActivityDestroy to free what they hold; by default it
 * does nothing.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A business view the gallery detail screen puts in its bottom bar; made through its (Context)
 * constructor from GalleryDetailOption.customViewClass.
 */
public abstract class GalleryDetailCustomBaseView extends FrameLayout {

    public GalleryDetailCustomBaseView(Context context) {
        super(context);
    }

    /** Called when the screen that holds this view is destroyed. */
    public void onActivityDestroy() {
    }
}
