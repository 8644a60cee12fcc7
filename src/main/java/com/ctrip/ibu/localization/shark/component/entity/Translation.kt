/*
 * Gson-mapped payload that pairs one app id with its list of translation contents. Both fields are
 * nullable and filled from the JSON keys named in the annotations, and toString prints both inside
 * braces.
 */
package com.ctrip.ibu.localization.shark.component.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Translation : Serializable {
    @SerializedName("appid")
    @Expose
    var appid: String? = null

    @SerializedName("contentList")
    @Expose
    var contentList: List<TranslationContent>? = null

    override fun toString(): String {
        return "Translation{" +
                "appid='" + appid + '\''.toString() +
                ", contentList=" + contentList +
                '}'.toString()
    }

}
