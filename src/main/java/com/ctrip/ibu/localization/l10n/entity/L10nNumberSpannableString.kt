/*
 * SpannableString of localized text that also carries the number it displays.
 */
package com.ctrip.ibu.localization.l10n.entity

import android.text.SpannableString

class L10nNumberSpannableString(localFormatString: String, num: Number) : SpannableString(localFormatString) {
    private val number: Number = num

    fun getNumber(): Number = number
}
