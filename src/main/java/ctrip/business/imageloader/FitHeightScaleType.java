/*
 * Scale type that scales an image on both axes by the ratio of the parent's height to the image's
 * height and centers it, sharing the math in FitWidthScaleType.centerScaled.
 */
package ctrip.business.imageloader;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scale type for CENTER_CROP_FIT_HEIGHT: the height fills the view and the image is centered horizontally.
 */
public class FitHeightScaleType extends ScalingUtils.AbstractScaleType {

  public static final ScalingUtils.ScaleType INSTANCE = new FitHeightScaleType();

  private FitHeightScaleType() {
  }

  @Override
  public void getTransformImpl(
      Matrix outTransform,
      Rect parentRect,
      int childWidth,
      int childHeight,
      float focusX,
      float focusY,
      float scaleX,
      float scaleY) {
    // scaleY is the parent height over the image height, so a 100x100 image in a 300x200 view
    // scales by 2 to 200x200 and shifts 50 pixels right. Extra width is cropped, and the focus
    // point is ignored.
    FitWidthScaleType.centerScaled(outTransform, parentRect, childWidth, childHeight, scaleY);
  }

  @Override
  public String toString() {
    return "center_crop_fit_height";
  }
}
