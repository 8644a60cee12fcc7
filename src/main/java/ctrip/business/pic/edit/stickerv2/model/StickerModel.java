/*
 * A serializable wrapper around the sticker list; a null list gives an empty menu in
 * StickerListAdapter.
 */
package ctrip.business.pic.edit.stickerv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * The stickers the sticker menu offers.
 */
public class StickerModel implements Serializable {
    public List<StickerItemModel> stickers;

    public List<StickerItemModel> getStickers() {
        return stickers;
    }
}
