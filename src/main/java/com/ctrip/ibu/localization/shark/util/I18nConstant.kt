/*
 * Holds the attribute key names and the default shark ID used across the localization code.
 */
package com.ctrip.ibu.localization.shark.util

object I18nConstant {
    const val attrLocaleKey = "Locale"
    const val attrAppIDKey = "AppID"
    const val attrLanguageCodeKey = "LanguageCode"
    const val attrPluralNumberKey = "PluralNumber"
    const val attrArgumentsKey = "Arguments"
    val defaultSharkID = "37"
}
