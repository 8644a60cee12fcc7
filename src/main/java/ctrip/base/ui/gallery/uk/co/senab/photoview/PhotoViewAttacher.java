/*
 * Only holds the tap listener type, which PhotoView calls on a confirmed single tap instead of
 * performClick.
 */
package ctrip.base.ui.gallery.uk.co.senab.photoview;

import android.view.View;

/**
 * Callback types of the zoomable image view (PhotoView). The zoom and matrix work itself is done
 * in PhotoView.
 */
public class PhotoViewAttacher {

    /**
     * Called on a single tap on the view; x and y are the tap position in view pixels.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
