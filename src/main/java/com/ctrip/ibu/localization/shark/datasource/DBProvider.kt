/*
 * Writes translations into the MultiLanguage table through a DAO taken from the shark session, and
 * reads rows back as SharkDescription maps. Writes turn each translation content into a row whose
 * language is in shark form. Reads query by key and locale, convert each row's language back to
 * ISO form, and push every hit asynchronously into CacheProvider so later lookups can be served
 * from memory. Query failures are logged, then retried DEFAULT_RETRY_COUNT more times before null
 * is returned, and the converter turns that null into an empty map.
 */
package com.ctrip.ibu.localization.shark.datasource

import android.annotation.SuppressLint

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription
import com.ctrip.ibu.localization.shark.component.entity.Translation
import com.ctrip.ibu.localization.shark.dao.shark.MultiLanguage
import com.ctrip.ibu.localization.shark.dao.shark.MultiLanguageDao
import com.ctrip.ibu.localization.shark.util.LocaleUtil
import com.ctrip.ibu.localization.site.dao.SessionManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

object DBProvider : ISharkDataSource {
    /**
     * With a value of 1, a failing query is attempted twice in total.
     */
    private const val DEFAULT_RETRY_COUNT = 1

    @JvmStatic
    fun addMultiLanguage(translations: List<Translation>) {
        try {
            addMultiLanguageSafely(translations, DEFAULT_RETRY_COUNT)
        } catch (e: Exception) {
            // Failures are only logged through the configured interceptor and never reach the
            // caller.
            Shark.getConfiguration().logIntercepter.logError("ibu.l10n.shark.add.translations.fail", e, null)
        }
    }

    /**
     * Returns false on empty input or on any exception. It returns true once the insert step is
     * reached, which includes the case where no DAO exists and the insert is skipped by the safe
     * call.
     */
    private fun addMultiLanguageSafely(translations: List<Translation>, retryCount: Int): Boolean {
        if (translations.isEmpty()) {
            return false
        }
        try {
            val multiLanguages = ArrayList<MultiLanguage>()
            for (translation in translations) {
                if (translation.contentList == null || translation.contentList!!.isEmpty()) {
                    continue
                }
                for (content in translation.contentList!!) {
                    multiLanguages.add(MultiLanguage().apply {
                        // The app id is parsed as an integer, so a non-numeric id throws, lands in
                        // the catch below, and stops the whole batch from being written.
                        sharkApplicationId = translation.appid?.toInt()
                        key = content.translationContentKey
                        // Trims leading and trailing characters at or below the space character
                        // before converting the language to shark form.
                        language = LocaleUtil.wrapLocaleToSharkLang(content.language?.trim { str -> str <= ' ' })
                        value = content.translationContentValue
                    })
                }
            }
            // Writes every collected row in one transaction, replacing rows that conflict with
            // existing ones.
            getDao()?.insertOrReplaceInTx(multiLanguages)
            return true
        } catch (e: Exception) {
            e.message
        }
        return false
    }

    /**
     * Returns an empty, never null, map. When two rows map to the same description, the later
     * row's value wins.
     */
    private fun convertToDescriptionData(language: List<MultiLanguage>?): Map<SharkDescription, String> {
        val descriptionMap: MutableMap<SharkDescription, String> = HashMap()
        if (language == null || language.isEmpty()) {
            return descriptionMap
        }
        for (snapshot in language) {
            // The stored shark-form language is converted back to ISO form so the keys match those
            // in CacheProvider.
            descriptionMap[SharkDescription(snapshot.sharkApplicationId.toInt().toString(),
                    LocaleUtil.getISOLocale(snapshot.language), snapshot.key)] = snapshot.value
        }
        return descriptionMap
    }

    private fun getDao(): MultiLanguageDao? {
        // Looks up the session on every call instead of keeping a DAO reference.
        val session = SessionManager.getSharkSession(Shark.getContext())
        return session.multiLanguageDao
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun getDbDataByKey(key: String, locale: String): Map<SharkDescription, String> {
        // The database read runs synchronously on the caller's thread. Only the cache warming
        // below moves to the io scheduler, and the method returns without waiting for it.
        val descriptionMap = convertToDescriptionData(getMultiLanguagesByKeyAndLocaleSafely(key, locale, DEFAULT_RETRY_COUNT))
        // Emits no items and only completes after copying each result into the release cache one
        // entry at a time.
        Observable.create { emitter: ObservableEmitter<Void> ->
            for ((key1, value) in descriptionMap) {
                CacheProvider.updateTranslationCacheForRelease(key1, value)
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .subscribe()
        return descriptionMap
    }

    /**
     * Matches the exact key plus the locale in shark form. For example, with DEFAULT_RETRY_COUNT 1
     * and a failing query, one attempt logs retryCount "1", the next logs "0", and then null is
     * returned.
     */
    private fun getMultiLanguagesByKeyAndLocaleSafely(key: String, locale: String, retryCount: Int): List<MultiLanguage>? {
        return try {
            val dao = getDao()
            val query = dao?.queryBuilder()
            query?.where(MultiLanguageDao.Properties.Key.eq(key), MultiLanguageDao.Properties.Language.eq(LocaleUtil.wrapLocaleToSharkLang(locale)))
            // Yields null when no DAO is available, in the same way as a failed query.
            query?.build()?.list()
        } catch (e: Exception) {
            e.message
            val tags: MutableMap<String, Any?> = HashMap()
            tags["retryCount"] = retryCount.toString()
            Shark.getConfiguration().logIntercepter.logError("ibu.l10n.shark.multilanguage.getbykeyprefix.fail", e, tags)
            if (retryCount > 0) {
                return getMultiLanguagesByKeyAndLocaleSafely(key, locale, retryCount - 1)
            }
            null
        }
    }

    /**
     * Same query and retry scheme as above, but matches the key across all languages.
     */
    private fun getMultiLanguagesByKeySafely(key: String, retryCount: Int): List<MultiLanguage>? {
        return try {
            val dao = getDao()
            val query = dao?.queryBuilder()
            query?.where(MultiLanguageDao.Properties.Key.eq(key))
            query?.build()?.list()
        } catch (e: Exception) {
            e.message
            val tags: MutableMap<String, Any?> = HashMap()
            tags["retryCount"] = retryCount.toString()
            Shark.getConfiguration().logIntercepter.logError("ibu.l10n.shark.multilanguage.getbykeyprefix.fail", e, tags)
            if (retryCount > 0) {
                return getMultiLanguagesByKeySafely(key, retryCount - 1)
            }
            null
        }
    }

    @JvmStatic
    fun getMultiLanguagesByLangCodeSafely(languageCode: String, retryCount: Int): List<MultiLanguage>? {
        "[Shark] query db for languageCode: $languageCode"
        return try {
            val dao = getDao()
            val query = dao?.queryBuilder()
            // SQL LIKE with a hyphen then a wildcard, so languageCode "en" matches "en-US" or
            // "en-GB" but not a bare "en".
            query?.where(MultiLanguageDao.Properties.Language.like("$languageCode-%"))
            query?.build()?.list()
        } catch (e: Exception) {
            e.message
            val tags: MutableMap<String, Any?> = HashMap()
            tags["retryCount"] = retryCount.toString()
            Shark.getConfiguration().logIntercepter.logError("ibu.l10n.shark.multilanguage.getbylangcode.fail", e, tags)
            if (retryCount > 0) {
                return getMultiLanguagesByLangCodeSafely(languageCode, retryCount - 1)
            }
            null
        }
    }

    /**
     * Each lookup queries the database for the model's key and locale and also warms CacheProvider
     * with the result.
     */
    override fun getDataSource(model: SharkDataModel): Map<SharkDescription, String>? {
        return getDbDataByKey(model.key, model.locale)
    }

}
