/*
 * Immutable holder for one name field's type, title, sample and English sample. The fields are
 * private and exposed only through the getters, defaulting to FIRST_NAME and empty strings.
 */
package com.ctrip.ibu.localization.l10n.Name

data class IBUL10nNameModel(
    private val type: IBUL10nNameType = IBUL10nNameType.FIRST_NAME,
    private val title: String = "",
    private val sample: String = "",
    private val sampleForEn: String = "",
) {

    fun getSampleText(): String {

        return sample
    }

    fun getSampleForEnText(): String {
        return sampleForEn
    }

    fun getTitleText(): String {
        return title
    }

    fun getTypeName(): IBUL10nNameType {
        return type
    }
}
