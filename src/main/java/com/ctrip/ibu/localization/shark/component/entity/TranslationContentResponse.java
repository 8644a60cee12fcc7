/*
 * Gson model of a translation content response. @SerializedName maps each JSON key to its field,
 * and @Expose lets the fields take part when Gson only handles exposed fields. A key missing from
 * the JSON leaves its field null.
 */
package com.ctrip.ibu.localization.shark.component.entity;

import com.ctrip.ibu.localization.shark.sharkeditor.ResultType;
import com.ctrip.ibu.localization.network.SharkHeadHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslationContentResponse {

    @Expose
    @SerializedName("head")
    public SharkHeadHelper head;

    @Expose
    @SerializedName("translationList")
    public List<Translation> translationList;

    @Expose
    @SerializedName("resultType")
    public ResultType resultType;

    @Expose
    @SerializedName("newActionVersion")
    public String newActionVersion;
}
