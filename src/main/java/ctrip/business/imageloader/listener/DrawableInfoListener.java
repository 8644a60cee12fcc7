/*
 * Callback interface that receives a loaded image's Drawable together with its size and animation
 * info.
 */
package ctrip.business.imageloader.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ctrip.business.imageloader.view.CtripImageInfo;

/**
 * Implemented beside DrawableLoadListener to also receive the loaded image's info.
 */
public interface DrawableInfoListener {

  /**
   * Gets the same uri, view and drawable as the load callback, plus the CtripImageInfo.
   */
  void onLoadingComplete(String imageUri, ImageView view, Drawable drawable, CtripImageInfo imageInfo);
}
