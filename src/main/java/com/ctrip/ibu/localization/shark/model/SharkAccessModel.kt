/*
 * Defines the shared lookup that every access model builds on. It rejects keys without the "key."
 * prefix, then tries the mock, cache and database providers in turn. If all three miss, it retries
 * the cache and database with the configured base locale. sharkDataModel.locale is shared mutable
 * state that the providers read, so this method sets it before building them and switches it while
 * querying the base locale.
 */
package com.ctrip.ibu.localization.shark.model

import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription
import com.ctrip.ibu.localization.shark.datasource.CacheProvider
import com.ctrip.ibu.localization.shark.datasource.DBProvider
import com.ctrip.ibu.localization.shark.datasource.MockProvider
import com.ctrip.ibu.localization.shark.util.SharkTrace

/**
 * 存取数据模型，决定数据的存放的源。
 *
 * （目前会根据模型去决定取值逻辑）
 */
interface SharkAccessModel {
    var sharkDataModel: SharkDataModel

    /**
     * 获取
     */
    fun getSharkValue(desc: SharkDescription): Pair<String, SharkDescription>? {
        // key 不以 "key." 开头时视为不合法，直接返回 key 本身
        if (!desc.key.startsWith("key.")) {
            SharkTrace.traceIllealKey(desc.appId, desc.key, desc.locale, sharkDataModel.source)
            // Returning the key itself is non-null, so callers treat the lookup as found and skip
            // their own fallbacks.
            return Pair(desc.key, desc)
        }

        sharkDataModel.locale = desc.locale

        val mockProvider = MockProvider.getDataSource(sharkDataModel)
        val cacheProvider = CacheProvider.getDataSource(sharkDataModel)
        // Lazy, so the database is only queried when the mock and cache lookups miss.
        val dbProvider by lazy {
            DBProvider.getDataSource(sharkDataModel)
        }

        return getValue(mockProvider, desc)
                ?: getValue(cacheProvider, desc)
                ?: getValue(dbProvider, desc)
                ?: sharkDataModel.config.baseLocale(desc.locale)?.run {
                    val _baseLocaleDBProvider by lazy {
                        // The locale is switched to the base locale only if the base-locale cache
                        // lookup misses.
                        sharkDataModel.locale = this
                        DBProvider.getDataSource(sharkDataModel)
                    }

                    getValue(cacheProvider, SharkDescription(desc.appId, this, desc.key))
                            ?: getValue(_baseLocaleDBProvider, SharkDescription(desc.appId, this, desc.key))
                }.also {
                    // Applies only on the base-locale branch, restoring the locale after the base
                    // database lookup may have changed it.
                    sharkDataModel.locale = desc.locale
                }
    }

    fun getValue(data: Map<SharkDescription, String>?, desc: SharkDescription?): Pair<String, SharkDescription>? {
        return when {
            // A null map, a null description or an absent entry all give null, letting the caller
            // try the next source.
            data != null && desc != null && data[desc] != null -> {
                Pair(data[desc]!!, desc)
            }
            else -> null
        }
    }
}
