/*
 * Normalizes a key lookup's attributes into a resolved locale, app id, trace source, language code
 * and argument array. Each field is computed once in init from the attributes map, with the
 * configuration supplying any fallbacks.
 */
package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.shark.SharkAttributesKey.*
import com.ctrip.ibu.localization.shark.util.SharkTrace

class SharkDataModel(val key: String, val attributes: Map<SharkAttributesKey, Any?>, val config: ISharkConfiguration) {

    var locale: String

    val appId: String

    val source: String

    val languageCode: String

    val arguments: Array<Any?>?

    init {
        // Locale is taken from Locale, then the first supported locale matching LanguageCode
        // (else defaultLocale); with neither it is currentLocale.
        locale = when {
            // The Locale attribute must be a String, or this cast throws.
            attributes[Locale] != null -> attributes[Locale] as String
            // The match uses a substring test. LanguageCode "en" against ["zh_CN","en_US","en_GB"]
            // yields "en_US", the first hit.
            attributes[LanguageCode] != null -> config.supportedLocale.map {
                it to (attributes[LanguageCode] as String)
            }.firstOrNull { (supportLC, attrLC) ->
                supportLC.contains(attrLC)
            }?.first ?: config.defaultLocale
            else -> config.currentLocale
        }

        appId = if (attributes[AppID] != null) attributes[AppID].toString() else config.defaultAppId

        source = if (attributes[TraceSource] != null) attributes[TraceSource].toString() else SharkTrace.sharkTraceSourceAndroid

        // This requires an underscore in the locale: "zh_CN" gives "zh".
        languageCode = locale.substring(0, locale.indexOf("_"))
        // An array is used as is and a List is copied. Anything else, including an absent
        // attribute, becomes a one-element array, so no arguments gives [null].
        arguments = if (attributes[Arguments] is Array<*>) {
            attributes[Arguments] as Array<Any?>
        } else if (attributes[Arguments] is List<*>) {
            (attributes[Arguments] as List<Any?>).toTypedArray()
        } else {
            arrayOf(attributes[Arguments])
        }
    }

    override fun toString(): String {
        return "SharkAttributes:\nkey: $key\nattributes: $attributes\nlocale: $locale\nappId: $appId\nsource: $source\n"
    }
}
