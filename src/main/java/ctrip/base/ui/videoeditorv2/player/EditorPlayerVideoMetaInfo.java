/*
 * Holds one clip's pixel size, playback length and file path.
 */
package ctrip.base.ui.videoeditorv2.player;

public class EditorPlayerVideoMetaInfo {
    public int width;
    public int height;
    public long videoLength;
    public String videoPath;
}
