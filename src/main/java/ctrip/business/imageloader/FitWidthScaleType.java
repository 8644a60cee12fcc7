/*
 * Scale type that scales an image on both axes by the ratio of the parent's width to the image's
 * width and centers it; centerScaled holds the math shared with FitHeightScaleType.
 */
package ctrip.business.imageloader;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scale type for CENTER_CROP_FIT_WIDTH: the width fills the view and the image is centered vertically.
 */
public class FitWidthScaleType extends ScalingUtils.AbstractScaleType {

  public static final ScalingUtils.ScaleType INSTANCE = new FitWidthScaleType();

  private FitWidthScaleType() {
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
    // scaleX is the parent width over the image width, so the width always matches while the
    // height either overflows or leaves bands; focusX and focusY are ignored.
    centerScaled(outTransform, parentRect, childWidth, childHeight, scaleX);
  }

  /** Scales the image by the given factor on both axes and centers it in the view. */
  static void centerScaled(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float scale) {
    // Uses half the leftover space on each side, which is negative when the scaled image is larger
    // and so centers the overflow. Example: a 100x50 image in a 200x300 view at scale 2 becomes
    // 200x100, with dx = 0 and dy = (300 - 100) * 0.5 = 100.
    float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
    float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
    outTransform.setScale(scale, scale);
    // The translation goes to whole pixels by adding 0.5 and casting to int.
    outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
  }

  @Override
  public String toString() {
    return "center_crop_fit_width";
  }
}
