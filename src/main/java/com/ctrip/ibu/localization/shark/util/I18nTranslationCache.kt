/*
 * Keeps translation lists keyed by locale string under one lock, and each stored list is handed
 * out only once because consume removes it as it reads.
 */
package com.ctrip.ibu.localization.shark.util

import androidx.collection.ArrayMap
import com.ctrip.ibu.localization.shark.component.entity.Translation

class I18nTranslationCache {

    private val cache = ArrayMap<String?, List<Translation>?>()

    @Synchronized
    fun product(local: String?, list: List<Translation>?) {
        cache.put(local, list)
    }

    @Synchronized
    fun consume(local: String): List<Translation>? = cache.remove(local)


    @Synchronized
    fun clear() = cache.clear()

    override fun toString(): String {
        return "I18nTranslationCache{" +
                "cache=" + cache +
                '}'
    }
}
