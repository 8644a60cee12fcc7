/*
 * State of one filter choice: name, strength, source path, an apply-to-all flag and three bitmaps.
 * The bitmaps are transient, so only the plain fields survive serialization. A null or empty name,
 * or "original", counts as no filter applied.
 */
package ctrip.business.pic.edit.filter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Filter name and filter strength
 * 
 */
public class CTFilterSelectedModel implements Serializable {

    public static final float DEFAULT_FILTER_STRENGTH = 0.9f;
    private boolean isAlreadyApplyAll;
    private String filterName;
    private String originalPath;
    private float strength = DEFAULT_FILTER_STRENGTH;

    // Bitmaps are transient and not serialized
    private transient Bitmap inputBp;
    private transient Bitmap originalBp;
    private transient Bitmap outputBp;

    /**
     * Clear the bitmap references
     */
    public void clearBitmap() {
        // Drops the references only; the bitmaps are not recycled, so their memory is freed only
        // when no other holder keeps them.
        inputBp = null;
        outputBp = null;
        originalBp = null;
    }

    public CTFilterSelectedModel deepCopy() {
        // The bitmaps are shared references, not duplicated. outputBp stays null in the copy, so
        // the copy needs the filter run again before it has output.
        CTFilterSelectedModel newModel = new CTFilterSelectedModel();
        newModel.setStrength(this.strength);
        newModel.setAlreadyApplyAll(this.isAlreadyApplyAll);
        newModel.setFilterName(this.filterName);
        newModel.setInputBp(this.inputBp);
        newModel.setOriginalBp(this.originalBp);
        newModel.setOriginalPath(this.originalPath);
        return newModel;
    }

    /**
     * Determine whether it is the original state, if the filterName is empty or original returns true.
     */
    public boolean emptyFilterState() {
        // For example, null, "" and "original" return true, while "Original" returns false because
        // the comparison is case-sensitive.
        return TextUtils.isEmpty(filterName) || "original".equals(filterName);
    }

    public String getFilterName() {
        return filterName;
    }

    public Bitmap getInputBp() {
        return this.inputBp;
    }

    public Bitmap getOriginalBp() {
        return this.originalBp;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public Bitmap getOutputBp() {
        return this.outputBp;
    }

    public float getStrength() {
        return strength;
    }

    public boolean isAlreadyApplyAll() {
        return isAlreadyApplyAll;
    }

    /**
     * Set the filter back to the original setting
     */
    public void reset() {
        // After this, emptyFilterState returns true. The path and the bitmaps are kept.
        this.filterName = "original";
        this.strength = DEFAULT_FILTER_STRENGTH;
        this.isAlreadyApplyAll = false;
    }

    public void setAlreadyApplyAll(boolean alreadyApplyAll) {
        isAlreadyApplyAll = alreadyApplyAll;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setInputBp(Bitmap inputBp) {
        this.inputBp = inputBp;
    }

    public void setOriginalBp(Bitmap originalBp) {
        this.originalBp = originalBp;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setOutputBp(Bitmap outputBp) {
        this.outputBp = outputBp;
    }

    /**
     * No clamping is done here; CTCpuFilter raises negative values to 0 when it processes the
     * image.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }
}
