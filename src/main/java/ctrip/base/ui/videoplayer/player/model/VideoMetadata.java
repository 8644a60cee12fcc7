/*
 * A Serializable bean with plain getters and setters. Width and height both start at 0 and keep
 * that value until a setter is called.
 */
package ctrip.base.ui.videoplayer.player.model;

import java.io.Serializable;

/**
 * Size of a video, given by the caller or read from the first decoded frame.
 */
public class VideoMetadata implements Serializable {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
