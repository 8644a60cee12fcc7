/*
 * Every field is serializable except imageAttribute, which is transient. The editor's slot state
 * is therefore lost whenever the model passes through serialization, such as an intent extra, and
 * is recreated with both flags false on the next access. The other fields are plain references set
 * and returned as given, so lists such as tags are shared with whoever set them.
 */
package ctrip.business.pic.edit.imagesedit.model;

import ctrip.business.pic.edit.tags.CTAddTagModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One picture of the multi-image editor: the file, its edited copy, the filter, crop and tags put
 * on it, where and when it was taken; and the editor's own state of its slot.
 */
public class CTMultipleImagesEditImageModel implements Serializable {
    /**
     * The activity decodes bitmaps for the clip and filter tabs from this path, not from editPath.
     */
    private String imagePath;
    private String editPath;
    private CTImageFilterModel filter;
    private CTImageClipModel clip;
    /**
     * May be null; the setter keeps the caller's list instance.
     */
    private ArrayList<CTAddTagModel> tags;
    private Coordinate coordinate;
    private CTImageMetadata imageMetadata;
    /**
     * Transient, so it is null after deserialization. Reach it through innerGetImageAttribute
     * rather than directly.
     */
    private transient ImageAttribute imageAttribute;

    /** The editor's state of a slot: the trailing "add" slot (blank), or a picture that failed to load. */
    public static class ImageAttribute {
        /**
         * True only for the trailing add slot that the activity creates; real pictures keep false.
         */
        private boolean blank;
        private boolean errorLoad;

        public boolean isBlank() {
            return blank;
        }

        public void setBlank(boolean blank) {
            this.blank = blank;
        }

        public boolean isErrorLoad() {
            return errorLoad;
        }

        public void setErrorLoad(boolean errorLoad) {
            this.errorLoad = errorLoad;
        }
    }

    /**
     * Created lazily, so this never returns null. A model that has just arrived, or was just
     * deserialized, reports blank and errorLoad as false.
     */
    public ImageAttribute innerGetImageAttribute() {
        if (imageAttribute == null) {
            imageAttribute = new ImageAttribute();
        }
        return imageAttribute;
    }

    /**
     * Accepts null. The next innerGetImageAttribute call then creates a fresh attribute with both
     * flags false.
     */
    public void innerSetImageAttribute(ImageAttribute imageAttribute) {
        this.imageAttribute = imageAttribute;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public CTImageFilterModel getFilter() {
        return filter;
    }

    public void setFilter(CTImageFilterModel filter) {
        this.filter = filter;
    }

    public CTImageClipModel getClip() {
        return clip;
    }

    public void setClip(CTImageClipModel clip) {
        this.clip = clip;
    }

    public ArrayList<CTAddTagModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<CTAddTagModel> tags) {
        this.tags = tags;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public CTImageMetadata getImageMetadata() {
        return imageMetadata;
    }

    public void setImageMetadata(CTImageMetadata imageMetadata) {
        this.imageMetadata = imageMetadata;
    }
}
