/*
 * A Serializable holder for the edited pictures, so the result can be put into an Intent or
 * Bundle; setImages stores the list itself and does not copy it.
 */
package ctrip.business.pic.edit.imagesedit.model;

import java.io.Serializable;
import java.util.ArrayList;

/** What the multi-image editor hands back: the pictures as edited. */
public class CTMultipleImagesEditResult implements Serializable {
    private ArrayList<CTMultipleImagesEditImageModel> images;

    /**
     * Null until setImages is called.
     */
    public ArrayList<CTMultipleImagesEditImageModel> getImages() {
        return images;
    }

    public void setImages(ArrayList<CTMultipleImagesEditImageModel> images) {
        this.images = images;
    }
}
