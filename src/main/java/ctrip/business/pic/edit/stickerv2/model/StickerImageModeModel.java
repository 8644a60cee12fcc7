/*
 * Plain serializable data read through its getters; the fields are public, and a float left unset
 * is 0.
 */
package ctrip.business.pic.edit.stickerv2.model;

import java.io.Serializable;

/**
 * An image part of a sticker: a local file, its size, and its centre as fractions of the sticker.
 */
public class StickerImageModeModel implements Serializable {
    public String imageUrl;
    public float width;
    public float height;
    /**
     * centerX and centerY are fractions of the sticker's size, so 0.5 and 0.5 put the part at the
     * sticker's middle.
     */
    public float centerX;
    public float centerY;

    public String getImageUrl() {
        return imageUrl;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
