/*
 * Callback contract for loads that hand back a decoded Bitmap rather than a Drawable, reporting
 * start, failure with its Throwable, and completion.
 */
package android.common.lib.imageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapLoaderListener {

    void onLoadingStarted(String imageUrl, ImageView view);

    void onLoadingFailed(String imageUrl, ImageView view, Throwable t);

    void onLoadingComplete(String imageUrl, ImageView view, Bitmap bitmap);

}
