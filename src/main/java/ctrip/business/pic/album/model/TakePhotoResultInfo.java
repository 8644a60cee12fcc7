/*
 * Serializable holder for the outcome of taking a photo: original and camera image paths, the
 * applied filter's name, category, model name and strength, and creation and modification times.
 * Every field is private and is reached through a matching getter and setter that read or assign
 * it directly. Nothing is checked, so null paths and any int strength pass through unchanged.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class shape.
 * Adding or removing members changes it and stops previously serialized instances from being read
 * back.
 */
public class TakePhotoResultInfo implements Serializable {

    private String originalImagePath;
    private String cameraImagePath;
    private String filterName;
    private String filterCategory;
    private String filterModelName;
    /**
     * Stored exactly as given, with no range enforced on the value.
     */
    private int filterStrength;
    private long creationDate;
    private long modificationDate;


    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public String getFilterModelName() {
        return filterModelName;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getFilterStrength() {
        return filterStrength;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public String getOriginalImagePath() {
        return originalImagePath;
    }

    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public void setFilterModelName(String filterModelName) {
        this.filterModelName = filterModelName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterStrength(int filterStrength) {
        this.filterStrength = filterStrength;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

}
