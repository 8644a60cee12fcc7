/*
 * Holds an in-memory map from SharkDescription (app id, ISO locale, key) to text, seeded from
 * database rows by setup. Incremental batches from product are buffered per locale in an
 * I18nTranslationCache and only reach the map when cacheIncrementTranslation is called for that
 * locale. Single release entries go in through updateTranslationCacheForRelease. Both of these
 * write paths do nothing while the map is null, so setup with a non-empty list must run first.
 * getDataSource hands out the live map itself, whatever the model.
 */
package com.ctrip.ibu.localization.shark.datasource

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription
import com.ctrip.ibu.localization.shark.component.entity.Translation
import com.ctrip.ibu.localization.shark.dao.shark.MultiLanguage
import com.ctrip.ibu.localization.shark.util.I18nTranslationCache
import com.ctrip.ibu.localization.shark.util.LocaleUtil

import java.util.concurrent.ConcurrentHashMap

object CacheProvider : ISharkDataSource {
    /**
     * Stays null until setup gets a non-empty list, and is replaced outright on each such call.
     */
    private var translations: ConcurrentHashMap<SharkDescription, String>? = null
    private var sI18nIncrementTranslations: I18nTranslationCache? = null

    @JvmStatic
    fun cacheIncrementTranslation(locale: String) {
        // The locale format is enforced only in debug builds, and release builds carry on with
        // whatever string was given.
        if (Shark.getConfiguration().isDebug && !LocaleUtil.isISOLocaleFormat(locale)) {
            throw IllegalStateException(String.format("cacheIncrementTranslation locale[%s] must be ISOLocaleFormat", locale))
        }

        if (sI18nIncrementTranslations == null) {
            return
        }

        // Takes the buffered batch for this locale from the increment cache, and returns early if
        // there is nothing to apply.
        val incrementTranslations = sI18nIncrementTranslations!!.consume(locale)
        if (incrementTranslations == null || incrementTranslations.isEmpty()) {
            return
        }

        for (translation in incrementTranslations) {
            // An empty translation is skipped, and later translations in the same batch are still
            // applied.
            if (translation.contentList == null || translation.contentList!!.isEmpty()) {
                continue
            }
            for (content in translation.contentList!!) {
                var incrLocale: String? = content.language
                // Content languages may arrive in non-ISO form, so they are normalized before
                // being compared with the ISO locale passed in.
                if (!LocaleUtil.isISOLocaleFormat(content.language)) {
                    incrLocale = LocaleUtil.getISOLocale(content.language)
                }
                // Only contents whose normalized, trimmed language equals the requested locale are
                // merged. Other languages in the batch are passed over.
                if (translations != null && incrLocale != null && incrLocale.trim() == locale) {
                    // The app id, key and value must be non-null here. A null throws and stops the
                    // merge of everything after it in the batch.
                    val description = SharkDescription(translation.appid!!, locale, content.translationContentKey!!)
                    translations!!.put(description, content.translationContentValue!!)
                }
            }
        }
    }

    @JvmStatic
    fun clearCache() {
        if (translations != null) {
            translations!!.clear()
        }
        // Also empties the buffered increments, so a batch that was produced but not yet consumed
        // is lost.
        if (sI18nIncrementTranslations != null) {
            sI18nIncrementTranslations!!.clear()
        }
    }

    @JvmStatic
    fun product(locale: String?, translations: List<Translation>?) {
        if (Shark.getConfiguration().isDebug && !LocaleUtil.isISOLocaleFormat(locale)) {
            throw IllegalStateException(String.format("IncrementTraslation product locale[%s] must be ISOLocaleFormat", locale))
        }

        // The buffer is created lazily on the first product call, so cacheIncrementTranslation
        // returns early until then.
        if (sI18nIncrementTranslations == null) {
            sI18nIncrementTranslations = I18nTranslationCache()
        }
        sI18nIncrementTranslations?.product(locale, translations)
        String.format("获取到增量更新，保存到增量更新临时缓存中，当前增量更新内容:%s", sI18nIncrementTranslations)
    }

    @JvmStatic
    fun setup(language: List<out MultiLanguage>?) {
        if (language == null || language.isEmpty()) {
            return
        }
        // The initial capacity equals the row count. Any earlier map, together with the increments
        // and release updates merged into it, is discarded.
        translations = ConcurrentHashMap(language.size, 0.75f)
        for (snapshot in language) {
            // The key uses the row's app id as decimal text and its language converted to ISO
            // form, matching the keys written by the increment and release paths.
            translations!![SharkDescription(snapshot.sharkApplicationId.toInt().toString(),
                    LocaleUtil.getISOLocale(snapshot.language), snapshot.key)] = snapshot.value
        }
        String.format("i18n缓存DB翻译完成，当前共有%s条release翻译缓存", translations!!.size)
    }

    @JvmStatic
    @Synchronized
    fun updateTranslationCacheForRelease(key: SharkDescription?, value: String?) {
        if (value == null || key == null) {
            return
        }
        if (Shark.getConfiguration().isDebug && !LocaleUtil.isISOLocaleFormat(key.locale)) {
            throw IllegalStateException(String.format("updateTranslationCacheForRelease translationKey locale[%s] must be ISOLocaleFormat", key.locale))
        }

        if (translations == null) {
            return
        }

        translations?.put(key, value)
        String.format("更新release单条翻译缓存，KEY:%s, VALUE:%s", key, value)
    }

    /**
     * Returns the shared mutable map, or null before setup, and ignores the model entirely.
     */
    override fun getDataSource(model: SharkDataModel): Map<SharkDescription, String>? {
        return translations
    }
}
