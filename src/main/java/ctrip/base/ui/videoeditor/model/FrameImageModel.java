/*
 * A mutable holder for a single Bitmap, which stays null until it is set.
 */
package ctrip.base.ui.videoeditor.model;

import android.graphics.Bitmap;

/**
 * One frame of the cover strip.
 */
public class FrameImageModel {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
