/*
 * Builds the ordered pair of name-field descriptions for a credential type and locale from
 * localized strings. getNames first fetches the name order for the credential, then fetches a
 * title and two samples for each name part. All lookups go through lookupString, which pins a
 * fixed app ID and the given locale. getNamesForCurrentLocale only supplies the current locale
 * from IBULocaleManager.
 */
package com.ctrip.ibu.localization.l10n.Name

import com.ctrip.ibu.localization.shark.SharkAttributesKey
import com.ctrip.ibu.localization.shark.SharkCore
import com.ctrip.ibu.localization.site.IBULocaleManager
import java.util.Locale

object IBUL10nName {

    private val appId = "6002"

    @JvmStatic
    private fun lookupString(key: String, locale: String): String {
        val map = HashMap<SharkAttributesKey, String>()
        map[SharkAttributesKey.AppID] = appId
        map[SharkAttributesKey.Locale] = locale
        return SharkCore.getString(key, map)
    }

    @JvmStatic
    fun getNamesForCurrentLocale(credentialType: IBUL10nCredentialType): ArrayList<IBUL10nNameModel>? {
        val locale = IBULocaleManager.getInstance().currentLocale.locale
        return getNames(credentialType, locale)
    }

    @JvmStatic
    fun getNames(credentialType: IBUL10nCredentialType, locale: String): ArrayList<IBUL10nNameModel>? {
        // For Passport this gives "key.l10n.name.order.passport". Locale.ROOT keeps the
        // lowercasing independent of the device language.
        val orderKey = "key.l10n.name.order.%s".format(credentialType.toString().toLowerCase(Locale.ROOT))
        val order = lookupString(orderKey, locale)
        val orders = setOf("FIRST_LAST", "LAST_FIRST")
        // Any other value, including an empty or missing string, yields null instead of a list.
        if (!orders.contains(order)) {
            return null
        }

        val models = ArrayList<IBUL10nNameModel>()
        // LAST_FIRST splits into LAST, then FIRST, so the list follows the localized order and
        // always has two entries.
        for (o in order.split('_')) {
            var titleKey = "key.l10n.%s.%s.name.title"
                .format(credentialType.toString().toLowerCase(Locale.ROOT), o.toLowerCase(Locale.ROOT))
            var sampleKey = "key.l10n.%s.name.sample".format(o.toLowerCase(Locale.ROOT))
            var sampleForEnKey = "key.l10n.%s.name.english.sample".format(o.toLowerCase(Locale.ROOT))
            // For UsualNoMidName, only the first-name samples switch to the no-middle-name keys.
            // Titles and last-name keys are unchanged.
            if (o == "FIRST" && credentialType == IBUL10nCredentialType.UsualNoMidName) {
                sampleKey = "key.l10n.%s.no.middle.name.sample".format(o.toLowerCase(Locale.ROOT))
                sampleForEnKey = "key.l10n.%s.no.middle.name.english.sample".format(o.toLowerCase(Locale.ROOT))
            }
            // FIRST maps to FIRST_NAME and LAST maps to LAST_NAME.
            val type = IBUL10nNameType.valueOf(o.toUpperCase() + "_NAME")
            val title = lookupString(titleKey, locale)
            val sample = lookupString(sampleKey, locale)
            val sampleForEn = lookupString(sampleForEnKey, locale)
            models.add(IBUL10nNameModel(type, title, sample, sampleForEn))

        }
        return models
    }


}
