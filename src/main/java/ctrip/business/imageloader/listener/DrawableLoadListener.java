/*
 * Three callbacks around showing an image in an ImageView: start, failure with its cause, and
 * completion with the Drawable that is shown.
 */
package ctrip.business.imageloader.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Display callbacks of CtripImageLoader.displayImage: completion delivers the shown Drawable.
 */
public interface DrawableLoadListener {

  void onLoadingStarted(String imageUri, ImageView view);

  void onLoadingFailed(String imageUri, ImageView view, Throwable cause);

  void onLoadingComplete(String imageUri, ImageView view, Drawable drawable);
}
