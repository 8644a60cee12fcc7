/*
 * The constant names matter: Shark.getString turns string keys into these by exact name.
 */
package com.ctrip.ibu.localization.shark

/**
 * Keys of the attribute map a lookup takes; the names are those of I18nConstant's attribute keys.
 */
enum class SharkAttributesKey {
    Locale,
    AppID,
    LanguageCode,
    PluralNumber,
    Arguments,
    TraceSource
}
