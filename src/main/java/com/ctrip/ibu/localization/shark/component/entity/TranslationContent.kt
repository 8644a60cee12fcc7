/*
 * Gson-mapped record for one translated string: its key, the language it is written in, the text
 * and the time it last changed. Every field is nullable. CacheProvider normalizes the language to
 * ISO form, and DBProvider converts it to shark form before storing.
 */
package com.ctrip.ibu.localization.shark.component.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

class TranslationContent {
    @SerializedName("translationContentKey")
    @Expose
    var translationContentKey: String? = null

    @SerializedName("language")
    @Expose
    var language: String? = null

    @SerializedName("translationContentValue")
    @Expose
    var translationContentValue: String? = null

    @SerializedName("datachangeLastTime")
    @Expose
    var datachangeLastTime: DateTime? = null

    /**
     * The printed prefix is TranslationContentResponse, not this class's name, so text searches
     * over these strings must use that prefix.
     */
    override fun toString(): String {
        return "TranslationContentResponse{" +
                "translationContentKey='" + translationContentKey + '\''.toString() +
                ", language='" + language + '\''.toString() +
                ", translationContentValue='" + translationContentValue + '\''.toString() +
                ", datachangeLastTime=" + datachangeLastTime +
                '}'.toString()
    }

}
