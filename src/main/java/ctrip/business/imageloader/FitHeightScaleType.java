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
    float scale = scaleY;
    float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
    float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
    outTransform.setScale(scale, scale);
    outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
  }

  @Override
  public String toString() {
    return "center_crop_fit_height";
  }
}
