/*
 * Public-field thumb state that ShootRangeSeekBarView reads, moves and draws.
 */
package ctrip.base.ui.videoeditor.model;

import android.graphics.Bitmap;

/**
 * A thumb of the cut range bar: its index (0 left, 1 right), its position in pixels and its image.
 */
public class VideoThumbModel {

    public int index;

    public float value;

    public Bitmap bitmap;

    /**
     * The bitmap reference is shared, not duplicated, so only index and value are independent of
     * the original.
     */
    public VideoThumbModel copy() {
        VideoThumbModel thumb = new VideoThumbModel();
        thumb.index = index;
        thumb.value = value;
        thumb.bitmap = bitmap;
        return thumb;
    }
}
