/*
 * A public-field holder; a new instance has a null frame and a zero length until filled.
 */
package ctrip.base.ui.videoeditor.model;

import android.graphics.Bitmap;

/**
 * What the editor reads of a video before editing: its first frame and its length in ms.
 */
public class VideoEditVideoInfo {

    public Bitmap firstFrameBitmap;

    public long videoLength;
}
