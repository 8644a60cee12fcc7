/*
 * Contract for the loader an app supplies. The asynchronous loads report to BaseImageLoaderProxy
 * listeners, either on their own or bound to an ImageView, while loadBitmapSync returns the Bitmap
 * directly on the calling thread.
 */
package ctrip.android.basebusiness;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The image loader that the app hands BaseImageLoaderProxy.init.
 */
public interface BaseImageLoader {

    void loadBitmap(String bitmapUri, BaseImageLoaderProxy.ImageLoadListener listener);

    Bitmap loadBitmapSync(String bitmapUri);

    void loadBitmap(String bitmapUri, ImageView imageView, BaseImageLoaderProxy.ImageLoadListener listener);

    void displayImage(String bitmapUri, ImageView imageView, BaseImageLoaderProxy.DrawableLoadListener listener);
}
