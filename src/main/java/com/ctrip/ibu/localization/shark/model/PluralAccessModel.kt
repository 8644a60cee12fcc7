/*
 * Resolves plural keys by appending a plural suffix to the key. The suffix comes from
 * language-specific plural rules applied to the model's plural number, and it is computed
 * separately for the model's language and the default locale's language because their rules can
 * differ. getSharkValue tries the plural and then the bare key in the model locale, then both
 * again in the default locale. If all of these miss, it reads the temporary debug map. Falling
 * back to a bare key records a missing-plural trace.
 */
package com.ctrip.ibu.localization.shark.model

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription
import com.ctrip.ibu.localization.shark.datasource.TempCacheProvider
import com.ctrip.ibu.localization.shark.sharkPluralLogic
import com.ctrip.ibu.localization.shark.util.SharkTrace
import com.ctrip.ibu.localization.util.pluralNumber

class PluralAccessModel(sharkDataModel: SharkDataModel) : SharkAccessModel {

    override var sharkDataModel: SharkDataModel = sharkDataModel

    val pluralNumber: Number? = sharkDataModel.pluralNumber()
    val arguments: Array<Any?>? = sharkDataModel.arguments
    /**
     * Takes the part before the first underscore, so "en_US" gives "en"; a locale without an
     * underscore is kept whole.
     */
    val languageCode: String = sharkDataModel.locale.split('_').first()

    /**
     * When there is no plural number the suffix is empty, so pluralKey equals the plain key.
     */
    private val pluralSuffix = pluralNumber?.let { sharkPluralLogic(languageCode).suffix(it).toString() }
            ?: ""
    /**
     * Fixed at construction, so later changes to sharkDataModel.locale do not recompute it.
     */
    val pluralKey = sharkDataModel.key + pluralSuffix
    private val pluralSuffixForDefaultLocale = pluralNumber?.let {
        sharkPluralLogic(sharkDataModel.config.defaultLocale.split("_").first()).suffix(it).toString()
    }
            ?: ""
    private val pluralKeyForDefaultLocale = sharkDataModel.key + pluralSuffixForDefaultLocale


    override fun getValue(data: Map<SharkDescription, String>?, desc: SharkDescription?): Pair<String, SharkDescription>? {
        return super.getValue(data, desc)
    }


    override fun getSharkValue(desc: SharkDescription): Pair<String, SharkDescription>? {
        // These lookups build their descriptions from sharkDataModel, not desc; desc is only used
        // by the final debug-map lookup.
        super.getSharkValue(SharkDescription(sharkDataModel.appId, sharkDataModel.locale, pluralKey))?.let { return it }
        super.getSharkValue(SharkDescription(sharkDataModel.appId, sharkDataModel.locale, sharkDataModel.key))?.let {
            SharkTrace.traceI18nTextPluralEmpty(sharkDataModel.appId, pluralKey, sharkDataModel.locale, sharkDataModel.source)
            return it
        }
        // The base getSharkValue leaves sharkDataModel.locale set to the locale it was asked for,
        // so from here on the model locale is the default locale.
        super.getSharkValue(SharkDescription(sharkDataModel.appId, sharkDataModel.config.defaultLocale, pluralKeyForDefaultLocale))?.let { return it }
        super.getSharkValue(SharkDescription(sharkDataModel.appId, sharkDataModel.config.defaultLocale, sharkDataModel.key))?.let {
            SharkTrace.traceI18nTextPluralEmpty(sharkDataModel.appId, pluralKeyForDefaultLocale, sharkDataModel.config.defaultLocale, sharkDataModel.source)
            return it
        }
        return super.getValue(TempCacheProvider.getDataSource(sharkDataModel), SharkDescription(Shark.getConfiguration().defaultAppid, desc.locale, desc.key))
    }
}
