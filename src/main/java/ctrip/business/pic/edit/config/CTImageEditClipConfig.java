/*
 * Marks an image-edit configuration as clip mode by returning CLIP from getMode.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

public class CTImageEditClipConfig extends CTImageEditBaseConfig {
    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.CLIP;
    }
}
