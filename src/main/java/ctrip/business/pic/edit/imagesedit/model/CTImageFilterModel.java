/*
 * A plain serializable holder with independent setters and no validation, so the 0 to 1 strength
 * range is not enforced here. appliedName is stored separately from filterName, and neither setter
 * changes the other field.
 */
package ctrip.business.pic.edit.imagesedit.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The filter on one picture of the multi-image editor: its name and strength (0 to 1), and the
 * name last applied to all pictures.
 */
public class CTImageFilterModel implements Serializable {
    private String filterName;
    private float strength;
    private String appliedName;

    /** No filter chosen yet. */
    public boolean emptyFilterState() {
        // Looks only at filterName: null or "" counts as empty, whatever strength or appliedName
        // hold.
        return TextUtils.isEmpty(filterName);
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public String getAppliedName() {
        return appliedName;
    }

    public void setAppliedName(String appliedName) {
        this.appliedName = appliedName;
    }
}
