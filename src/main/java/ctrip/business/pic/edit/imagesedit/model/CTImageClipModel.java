/*
 * Serializable, so it travels inside the edit config's intent extra. scaleType stays null until a
 * crop is set.
 */
package ctrip.business.pic.edit.imagesedit.model;

import java.io.Serializable;

/** The crop applied to a picture: its aspect ratio type. */
public class CTImageClipModel implements Serializable {
    private String scaleType;

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }
}
