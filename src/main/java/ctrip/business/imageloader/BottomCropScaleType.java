/*
 * A Fresco scale type that scales the image uniformly to cover the parent. When the image is too
 * tall, it keeps the bottom edge and crops the top. When it is too wide, it centres horizontally.
 */
package ctrip.business.imageloader;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class BottomCropScaleType extends ScalingUtils.AbstractScaleType {
    public static final ScalingUtils.ScaleType INSTANCE = new BottomCropScaleType();

    @Override
    public String toString() {
        return "bottom_crop";
    }

    @Override
    public void getTransformImpl(Matrix outTransform,
                                 Rect parentRect,
                                 int childWidth,
                                 int childHeight,
                                 float focusX,
                                 float focusY,
                                 float scaleX,
                                 float scaleY) {
        float scale;
        float dx = 0;
        float dy = 0;
        // Taking the larger factor makes the image cover both dimensions. If scaleY wins, the
        // overflow is horizontal and is split evenly on both sides.
        if (scaleY > scaleX) {
            scale = scaleY;
            dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            dy = parentRect.top;
        } else {
            scale = scaleX;
            dx = parentRect.left;
            // This puts the bottom edge on the parent's bottom. For example, with scale 2, a child
            // 100 tall and a parent 100 tall at top 0, dy = 100 - 200 = -100, which hides the top
            // half.
            dy = parentRect.top + parentRect.height() - childHeight * scale;
        }
        outTransform.setScale(scale, scale);
        // Adding 0.5 before the int cast snaps the offsets to whole pixels.
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

    }

    /**
     * Private, so INSTANCE is the only object of this type.
     */
    private BottomCropScaleType() {
    }
}
