/*
 * Display callback contract like BitmapLoaderListener, except that completion hands over a
 * Drawable for the ImageView instead of a Bitmap.
 */
package android.common.lib.imageloader.core;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoaderListener {

    void onLoadingStarted(String imageUrl, ImageView view);

    void onLoadingFailed(String imageUrl, ImageView view, Throwable t);

    void onLoadingComplete(String imageUrl, ImageView view, Drawable drawable);

}
