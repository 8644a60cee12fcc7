/*
 * Configuration for the sticker feature; it only reports the STICKER edit mode.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

public class CTImageStickerConfig extends CTImageEditBaseConfig {
    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.STICKER;
    }
}
