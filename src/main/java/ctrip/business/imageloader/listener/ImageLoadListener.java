/*
 * Three callbacks around loading a bitmap: start, failure with its cause, and completion with the
 * decoded Bitmap, in the same shape as DrawableLoadListener.
 */
package ctrip.business.imageloader.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callbacks of CtripImageLoader.loadBitmap: completion delivers the decoded Bitmap.
 */
public interface ImageLoadListener {

  void onLoadingStarted(String imageUri, ImageView view);

  void onLoadingFailed(String imageUri, ImageView view, Throwable cause);

  void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap);
}
