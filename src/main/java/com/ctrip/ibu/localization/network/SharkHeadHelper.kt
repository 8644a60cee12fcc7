/*
 * Builds the common JSON header sent with localization requests. The init block runs once, on
 * first access to the object, and captures the app version, the current locale, the uid, the
 * client id and the SDK version at that moment. The fields are public vars, so later changes must
 * be written into them before they show up. getJsonHead then copies whatever the fields hold into
 * a new JSONObject on each call.
 */
package com.ctrip.ibu.localization.network

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.android.R
import com.ctrip.ibu.localization.shark.util.VersionUtil
import com.ctrip.ibu.localization.site.IBULocaleManager
import java.io.Serializable
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws
import org.json.JSONException
import org.json.JSONObject

object SharkHeadHelper : Serializable {

    var Source: String? = "ANDROID"
    var Version: String?
    var Locale: String?
    var uid: String?
    var clientId: String?
    var sharkSdkVersion: Double?

    init{
        Version = Shark.getConfiguration().appVersion
        // Only versions matching this pattern, such as "8.12.3", are rewritten through
        // VersionUtil.versionCodeString; any other form is sent unchanged.
        val pattern = Pattern.compile("\\d{1,2}\\.\\d{1,2}.\\d{1,2}")
        val matcher = pattern.matcher(Version)
        if (matcher.matches()) {
            Version = VersionUtil.versionCodeString(Version)
        }
        Locale = IBULocaleManager.getInstance().currentLocale.locale
        uid = Shark.getConfiguration().uid
        clientId = Shark.getConfiguration().clientId
        sharkSdkVersion = VersionUtil.versionCode(Shark.getContext().resources.getString(R.string.shark_version))
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getJsonHead(): JSONObject {
        // A fresh object is built on every call, so callers may modify the result without
        // affecting later headers.
        val json = JSONObject()
        json.put("Source", Source)
        json.put("Version", Version)
        json.put("Locale", Locale)
        json.put("UID", uid)
        json.put("ClientID", clientId)
        json.put("SharkSdkVersion", sharkSdkVersion)
        return json
    }

}
