/*
 * Renders a detached view into a new bitmap and wraps it as a drawable.
 */
package ctrip.android.basecupui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Pictures of views.
 */
public class BitmapUtil {

    /**
     * Draws a view that is not on screen at its own wanted size; null when it has no size.
     */
    public static BitmapDrawable fromView(View view) {
        if (view == null) {
            return null;
        }
        // An unspecified spec with no limit lets the view report its own wanted size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = view.getMeasuredWidth(), height = view.getMeasuredHeight();
        // Bitmap.createBitmap throws on a zero width or height, hence the early null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        // ARGB_8888 takes four bytes per pixel, so a 100 by 50 view needs 20,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
