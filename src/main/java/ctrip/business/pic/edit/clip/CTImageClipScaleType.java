/*
 * Enumerates the crop aspect-ratio presets, each pairing a drawable icon, a nullable float ratio
 * and a string key that the getters return unchanged.
 */
package ctrip.business.pic.edit.clip;

import ctrip.android.commoncomponent.R;

public enum CTImageClipScaleType {
    /**
     * This is the only preset whose ratio is null, so callers of getAspectRatio must handle null.
     */
    SCALE_ORIGIN(R.drawable.common_mul_edit_images_clip_scale_yt, null, "origin"),
    SCALE_11(R.drawable.common_mul_edit_images_clip_scale_11, 1.0f, "1_1"),
    SCALE_34(R.drawable.common_mul_edit_images_clip_scale_34, 0.75f, "3_4"),
    SCALE_43(R.drawable.common_mul_edit_images_clip_scale_43, 1.3333334f, "4_3"),
    /**
     * Each ratio equals the key's first number divided by its second, so "16_9" gives 16/9, stored
     * as 1.7777778f.
     */
    SCALE_169(R.drawable.common_mul_edit_images_clip_scale_169, 1.7777778f, "16_9"),
    SCALE_916(R.drawable.common_mul_edit_images_clip_scale_916, 0.5625f, "9_16");

    private int iconRes;
    private String scaleType;
    private Float aspectRatio;

    CTImageClipScaleType(int iconRes, Float aspectRatio, String scaleType) {
        this.iconRes = iconRes;
        this.aspectRatio = aspectRatio;
        this.scaleType = scaleType;
    }

    public Float getAspectRatio() {
        return aspectRatio;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getScaleType() {
        return scaleType;
    }
}
