/*
 * Engine-neutral loading contract: init takes a Context and ImageLoaderOptions naming GLIDE or
 * FRESCO, loadBitmap delivers a Bitmap to a BitmapLoaderListener, displayImage loads into an
 * ImageView with optional DisplayImageOptions and ImageLoaderListener, and getDiskCache maps a URL
 * to its cached File.
 */
package android.common.lib.imageloader.core;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.File;

public interface IImageLoader {

    void init(Context context, ImageLoaderOptions options);

    File getDiskCache(String url);

    void loadBitmap(String url, BitmapLoaderListener cb);

    void loadBitmap(String url, DisplayImageOptions imageOptions, BitmapLoaderListener cb);

    void displayImage(String imageUrl, @NonNull ImageView imageView);

    void displayImage(String imageUrl, @NonNull ImageView imageView, DisplayImageOptions options);

    void displayImage(String imageUrl, @NonNull ImageView imageView, DisplayImageOptions options, ImageLoaderListener listener);

}
