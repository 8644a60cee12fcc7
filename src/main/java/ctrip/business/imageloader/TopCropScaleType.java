/*
 * Supplies a Fresco scale type that scales an image uniformly until it covers its parent and pins
 * it to the top edge. Any vertical overflow is cropped from the bottom, and any horizontal
 * overflow is split evenly between the left and right sides.
 */
package ctrip.business.imageloader;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * ctrip 封装的TopCropScaleType
 */
public class TopCropScaleType extends ScalingUtils.AbstractScaleType {

  public static final ScalingUtils.ScaleType INSTANCE = new TopCropScaleType();

  private TopCropScaleType() {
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
    float scale;
    float dx;
    float dy;
    // The larger factor makes the image cover the parent. For a 100x100 parent and a 50x200 child,
    // scaleX is 2 and scaleY is 0.5, so the else branch uses 2: the child becomes 100x400, stays
    // at the top, and 300 px are cropped below.
    if (scaleY > scaleX) {
      scale = scaleY;
      dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
      dy = parentRect.top;
    } else {
      scale = scaleX;
      dx = parentRect.left;
      dy = parentRect.top;
    }
    outTransform.setScale(scale, scale);
    outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
  }

  @Override
  public String toString() {
    return "top_crop";
  }
}
