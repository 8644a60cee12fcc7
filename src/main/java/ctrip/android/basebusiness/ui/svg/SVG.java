/*
 * Wraps a recorded Picture with its bounds and optional limits, and builds a PictureDrawable from
 * it on first request, then caches it. Only code in the same package can construct it or set
 * limits, which stay null until set.
 */
package ctrip.android.basebusiness.ui.svg;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture picture;
    private final RectF bounds;
    private RectF limits = null;
    private PictureDrawable drawable = null;

    SVG(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public PictureDrawable getDrawable() {
        // Later calls return the same drawable instance, so every caller shares any change made to
        // it.
        if (this.drawable != null) {
            return drawable;
        }

        drawable = new PictureDrawable(picture);
        return drawable;
    }

    public RectF getLimits() {
        return limits;
    }

    public Picture getPicture() {
        return picture;
    }

    void setLimits(RectF limits) {
        this.limits = limits;
    }
}
