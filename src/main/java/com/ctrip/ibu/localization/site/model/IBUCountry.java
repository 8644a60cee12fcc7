/*
 * Holds a country's code and short name as a plain Gson-mapped bean. The SerializedName values fix
 * the JSON keys, so renaming the fields does not change the JSON.
 */
package com.ctrip.ibu.localization.site.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IBUCountry {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("shortName")
    private String shortName;

    public String getCode() {
        return code;
    }

    public String getShortName() {
        return shortName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
