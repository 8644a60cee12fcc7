/*
 * Plain serializable data with getters only. Every field is public: numbers default to 0 and
 * strings to null, except textAlpha.
 */
package ctrip.business.pic.edit.stickerv2.model;

import java.io.Serializable;

/**
 * A text part of a sticker and its style (sizes in the model's half-dip units, colours as
 * "#RRGGBB"), with its centre as fractions of the sticker.
 */
public class StickerTextModeModel implements Serializable {
    public String text;
    public float textSize;
    /**
     * Defaults to 1, so a text whose model leaves alpha out is drawn fully opaque and not
     * invisible.
     */
    public float textAlpha = 1f;
    public int textMaxCount;
    public String textColor;
    public String fontUrl;
    public String textShadowColor;
    public float textShadowRadius;
    public float textShadowDx;
    public float textShadowDy;
    public float strokeWidth;
    public String strokeColor;
    /**
     * Fractions of the sticker's size, as in StickerImageModeModel: 0.5 and 0.5 put the text at
     * the centre.
     */
    public float centerX;
    public float centerY;

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    public int getTextMaxCount() {
        return textMaxCount;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getTextShadowColor() {
        return textShadowColor;
    }

    public float getTextShadowRadius() {
        return textShadowRadius;
    }

    public float getTextShadowDx() {
        return textShadowDx;
    }

    public float getTextShadowDy() {
        return textShadowDy;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
