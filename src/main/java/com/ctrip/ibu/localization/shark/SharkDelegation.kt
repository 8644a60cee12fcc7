/*
 * Supplies the default Shark configuration from locales stored in the Shark session database and
 * from IBULocaleManager.
 */
package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkAttributesKey.*
import com.ctrip.ibu.localization.shark.dao.shark.AppLocales
import com.ctrip.ibu.localization.shark.util.LocaleUtil
import com.ctrip.ibu.localization.site.IBULocaleManager
import com.ctrip.ibu.localization.site.dao.SessionManager

object SharkDelegation : ISharkConfiguration {

    /**
     * lazyOf takes an already-computed value, so the database query runs eagerly at object
     * initialization, and the list stays fixed afterwards.
     */
    private val allLocales: List<AppLocales> = lazyOf(
        SessionManager.getSharkSession(Shark.getContext()).appLocalesDao.queryBuilder().build().list()
    ).value

    private val isoAllLocales: List<String> = lazyOf(
        allLocales.map {
            LocaleUtil.getISOLocale(it.locale)
        }
    ).value

    /**
     * This is read on every access, so it follows locale changes, unlike the cached lists.
     */
    override val currentLocale: String get() = IBULocaleManager.getInstance().currentLocale.locale

    override val baseLocale: ((String) -> String?)
        get() = base@{ isoLocale ->
            val wrappedLocale = LocaleUtil.wrapLocaleToSharkLang(isoLocale)
            // The ISO locale is wrapped into stored form, its row is found, and that row's
            // baseLocale is converted back to ISO. The result is null when there is no row or the
            // base is empty.
            allLocales.find { it.locale == wrappedLocale }?.baseLocale.let {
                if (it == null || it.isEmpty()) {
                    return@base null
                } else {
                    LocaleUtil.getISOLocale(it)
                }
            }
        }

    override val supportedLocale: List<String>
        get() = isoAllLocales

    /**
     * A new map is built on each access, so it always carries the current locale.
     */
    override val defaultAttributes: Map<SharkAttributesKey, Any>
        get() = mapOf(
                Locale to currentLocale,
                AppID to defaultAppId
        )
}
