/*
 * Serializable so the whole object, pictures included, can go into an Intent extra; the editor
 * activity reads it back with getSerializableExtra. The setters keep the references they are given
 * and copy nothing.
 */
package ctrip.business.pic.edit.imagesedit.model;

import ctrip.business.pic.edit.config.CTImageEditWatermarkConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How the multi-image editor opens: the pictures, the aspect ratios a crop may take (0 for no
 * bound) and the watermark put on each.
 */
public class CTMultipleImagesEditConfig implements Serializable {
    private ArrayList<CTMultipleImagesEditImageModel> images;
    private float minAspectRatio;
    private float maxAspectRatio;
    private CTImageEditWatermarkConfig watermarkConfig;

    /**
     * May be null or empty, in which case the activity finishes at once. Only the first
     * MAX_COUNT_LIMIT entries are shown.
     */
    public ArrayList<CTMultipleImagesEditImageModel> getImages() {
        return images;
    }

    public void setImages(ArrayList<CTMultipleImagesEditImageModel> images) {
        this.images = images;
    }

    /**
     * Passed unchanged, together with the max ratio, to MultipleImagesCompressUtil.getBitmap each
     * time a tab loads the current picture.
     */
    public float getMinAspectRatio() {
        return minAspectRatio;
    }

    public void setMinAspectRatio(float minAspectRatio) {
        this.minAspectRatio = minAspectRatio;
    }

    public float getMaxAspectRatio() {
        return maxAspectRatio;
    }

    public void setMaxAspectRatio(float maxAspectRatio) {
        this.maxAspectRatio = maxAspectRatio;
    }

    public CTImageEditWatermarkConfig getWatermarkConfig() {
        return watermarkConfig;
    }

    public void setWatermarkConfig(CTImageEditWatermarkConfig watermarkConfig) {
        this.watermarkConfig = watermarkConfig;
    }
}
