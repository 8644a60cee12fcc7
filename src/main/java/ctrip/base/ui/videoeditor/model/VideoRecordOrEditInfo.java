/*
 * A Serializable holder of two file paths, so it can be put in an Intent extra;
 * CTVideoRecordActivity sets only the video path and leaves the cover path null.
 */
package ctrip.base.ui.videoeditor.model;

import java.io.Serializable;

/**
 * A video the recorder or the editor hands back: the video file and its cover image.
 */
public class VideoRecordOrEditInfo implements Serializable {

    private String videoPath;

    private String videoCoverPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoCoverPath() {
        return videoCoverPath;
    }

    public void setVideoCoverPath(String videoCoverPath) {
        this.videoCoverPath = videoCoverPath;
    }
}
