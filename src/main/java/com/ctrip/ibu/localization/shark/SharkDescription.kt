/*
 * Identifies one localized text entry by app id, locale and key, comparing entries by the hash of
 * those three strings.
 */
package com.ctrip.ibu.localization.shark

import java.util.Arrays

/**
 *  Shark字段标识。
 */
data class SharkDescription(var appId: String, var locale: String, var key: String) {
    override fun equals(other: Any?) =
            other is SharkDescription && other.hashCode() == hashCode()

    override fun hashCode(): Int {
        // The hash covers key, appId and locale in this order, and equals compares only this hash.
        val fields = arrayOf(key, appId, locale)
        return Arrays.hashCode(fields)
    }

    override fun toString(): String {
        return "key: $key, appId: $appId, locale: $locale"
    }
}
