// Stand-in for the MediaPicker library's VideoConfig (net.alhazmy13.mediapicker.Video): how a video
// is to be picked (from the gallery, as .mp4).
package net.alhazmy13.mediapicker.Video;

import java.io.Serializable;

public class VideoConfig implements Serializable {
    public String extension = ".mp4";
}
