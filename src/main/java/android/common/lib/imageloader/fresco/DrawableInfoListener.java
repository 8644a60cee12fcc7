/*
 * Extends ImageLoaderListener with a completion callback that also carries an image info object
 * alongside the URL, view and Drawable.
 */
package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.core.ImageLoaderListener;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import ctrip.business.imageloader.view.CtripImageInfo;

public interface DrawableInfoListener extends ImageLoaderListener {

    void onLoadingComplete(String imageUrl, ImageView view, Drawable drawable, CtripImageInfo imageInfo);

}
