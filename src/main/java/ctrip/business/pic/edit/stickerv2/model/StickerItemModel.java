/*
 * Plain serializable data read through its getters; every field is public, and the text and image
 * lists stay null unless they are set.
 */
package ctrip.business.pic.edit.stickerv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * One sticker: its template type (see StickerSupportTemplateTypeManager), size (in the model's
 * half-dip units, see StickerTemplateView.toPX), background and its text and image parts.
 */
public class StickerItemModel implements Serializable {
    public String type;
    /**
     * The picture shown for this sticker in the menu grid; StickerListAdapter loads nothing when
     * it is null.
     */
    public String iconUrl;
    public float width;
    public float height;
    public String bgColor;
    public String bgImageUrl;
    /**
     * Both part lists are read as they are stored, so a caller walking them must allow for null.
     */
    public List<StickerTextModeModel> texts;
    public List<StickerImageModeModel> images;

    public String getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public List<StickerTextModeModel> getTexts() {
        return texts;
    }

    public List<StickerImageModeModel> getImages() {
        return images;
    }
}
