/*
 * Gson model for a result block carrying a status, a numeric code and two error messages; when
 * Gson honours @Expose, only these annotated fields are read and written.
 */
package com.ctrip.ibu.localization.shark.sharkeditor;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultType implements Serializable {
    @Expose
    @SerializedName("resultStatus")
    @Nullable
    public String resultStatus;

    /**
     * A primitive int reads 0 when the key is absent, while the nullable strings stay null.
     */
    @Expose
    @SerializedName("resultCode")
    public int resultCode;

    @Expose
    @SerializedName("errorMessage")
    @Nullable
    public String errorMessage;

    @Expose
    @SerializedName("showErrorMessage")
    @Nullable
    public String showErrorMessage;
}
