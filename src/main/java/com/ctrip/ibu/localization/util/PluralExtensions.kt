/*
 * Reads a SharkDataModel's first argument as a number, taken directly or from an
 * L10nNumberSpannableString, so that shouldUsePlural can decide on plural forms.
 */
package com.ctrip.ibu.localization.util

import com.ctrip.ibu.localization.l10n.entity.L10nNumberSpannableString
import com.ctrip.ibu.localization.shark.SharkDataModel

internal fun SharkDataModel.pluralNumber(): Number? {
    // Null or empty arguments yield null, and any later arguments are never inspected.
    val num = arguments?.firstOrNull() ?: return null
    return when (num) {
        is Number -> {
            num
        }
        is L10nNumberSpannableString -> {
            num.getNumber()
        }
        else -> {
            // Any other argument type, such as a plain String, counts as no number.
            null
        }
    }
}

/**
 * A lookup takes the plural forms when its first argument carries a number.
 */
internal fun SharkDataModel.shouldUsePlural(): Boolean {
    return hasArguments() && pluralNumber() != null
}

internal fun SharkDataModel.hasArguments(): Boolean {
    return arguments != null && arguments.isNotEmpty()
}
