/*
 * Public-field settings read by VideoCompressController, which uses only the bitrate, and only
 * when it is positive.
 */
package ctrip.base.ui.videoeditor.videocompress;

/**
 * Settings of one compression: the width to height ratio aimed at and the video bitrate in bits
 * per second.
 */
public class VideoCompressConfig {

    public float width_height_ratio;

    public int video_bitrate;
}
