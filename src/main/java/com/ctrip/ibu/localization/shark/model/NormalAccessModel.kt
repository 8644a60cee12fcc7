/*
 * Resolves a non-plural key by first asking the shared lookup chain for the requested locale, then
 * for the configured default locale. In debug mode it finally falls back to the temporary debug
 * translations.
 */
package com.ctrip.ibu.localization.shark.model

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription
import com.ctrip.ibu.localization.shark.datasource.TempCacheProvider
import com.ctrip.ibu.localization.shark.util.I18nConstant

class NormalAccessModel(sharkDataModel: SharkDataModel) : SharkAccessModel {
    override var sharkDataModel: SharkDataModel = sharkDataModel


    override fun getValue(data: Map<SharkDescription, String>?, desc: SharkDescription?): Pair<String, SharkDescription>? {
        return super.getValue(data, desc)

    }


    override fun getSharkValue(desc: SharkDescription): Pair<String, SharkDescription>? {
        // 当前 locale 没有翻译时，再尝试 default locale 的翻译
        val value = super.getSharkValue(desc)
                ?: super.getSharkValue(SharkDescription(desc.appId, sharkDataModel.config.defaultLocale, desc.key))
        // The debug lookup uses defaultSharkID instead of desc.appId because the temporary entries
        // are stored under that id. The locale still comes from desc.
        return when {
            // otherwise, have no trans
            value == null && Shark.getConfiguration().isDebug -> super.getValue(TempCacheProvider.getDataSource(sharkDataModel), SharkDescription(I18nConstant.defaultSharkID, desc.locale, desc.key))
            else -> value
        }

    }
}
