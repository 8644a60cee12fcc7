/*
 * Fetches incremental translations from the server for each requested locale and applies them.
 * downloadLocaleListTranslations sends one request per locale, carrying the version stored for
 * that locale. The callback passes the returned list and new version to updateLanguage.
 * updateLanguage refreshes the memory cache when the locale is the current one, then writes the
 * rows and the version to the database on an IO thread through syncCacheToDB. Each fetch logs a
 * fetch event and a rate event, and each updateLanguage call logs a batch-update event.
 */
package com.ctrip.ibu.localization.shark.component

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.network.NetworkCallBack
import com.ctrip.ibu.localization.network.SharkHeadHelper
import com.ctrip.ibu.localization.network.SharkUrls
import com.ctrip.ibu.localization.shark.component.entity.Translation
import com.ctrip.ibu.localization.shark.component.entity.TranslationContentResponse
import com.ctrip.ibu.localization.shark.datasource.CacheProvider
import com.ctrip.ibu.localization.shark.datasource.DBProvider
import com.ctrip.ibu.localization.shark.util.LocaleUtil
import com.ctrip.ibu.localization.site.IBULocaleManager
import com.ctrip.ibu.localization.site.service.ModuleUpdateService
import com.ctrip.ibu.localization.util.LocalizationJsonUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

object UpdateComponent {

    private val TAG = UpdateComponent::class.java.simpleName

    /**
     * Reads and stores the per-locale action version that marks how far incremental updates have
     * gone.
     */
    private var sModuleUpdateService = ModuleUpdateService()
    private var SharkBatchUpdateTag = "ibu.l10n.shark.batch.update"

    /**
     * Sends one incremental query for a single locale. The stored action version goes in the JSON
     * body, and the service code and business key go in the properties map.
     */
    private fun startUpdateTranslationTask(appid: String, locale: String) {
        try {
            val actionVersion = getActionVersion(locale)
            val json = mapOf(
                    "appID" to appid,
                    "actionVersion" to actionVersion,
                    "locale" to locale,
                    "head" to SharkHeadHelper.getJsonHead(),
                    "needDefault" to true)

            val uri = Uri.parse(SharkUrls.incrQueryTransUrl)
            val properties = HashMap<String, String>()
            properties["serviceCode"] = SharkUrls.transAppId
            properties["businessKey"] = SharkUrls.incrQueryTransService

            Shark.getConfiguration().proxy.request(JSONObject(json), uri, object : NetworkCallBack {
                override fun onResult(isSuccess: Boolean, result: JSONObject) {
                    val fetchLogMap: HashMap<String, Any> = HashMap()
                    val rateLogMap: HashMap<String, Any> = HashMap()
                    // A success with a parsed list applies it and fills both log maps. A success
                    // without a list leaves both maps empty, yet both events below are still
                    // logged.
                    if (isSuccess) {
                        val translation = LocalizationJsonUtil.fromJsonString(result.toString(), TranslationContentResponse::class.java)
                        val translationList = translation?.translationList

                        if (translation != null && translationList != null) {
                            val newVersion = translation.newActionVersion
                            updateLanguage(translationList, locale, newVersion)

                            fetchLogMap["result"] = "success"

                            val versionInfos = HashMap<String, String>()
                            versionInfos[locale] = newVersion

                            val contentInfos = ArrayList<HashMap<String, Any>>()
                            for (translate in translationList) {
                                val map: HashMap<String, Any> = HashMap()

                                // Builds a per-app summary; appid and key count are each added
                                // only when that field is non-null.
                                translate.appid?.run {
                                    map["appid"] = this
                                }

                                translate.contentList?.run {
                                    map["countOfKeys"] = size
                                }

                                contentInfos.add(map)
                            }

                            fetchLogMap["contentInfos"] = contentInfos
                            fetchLogMap["versionInfos"] = versionInfos

                            // Omitted if no version was stored for this locale
                            // before the request.
                            actionVersion?.let { rateLogMap["currentTimestamp"] = it }
                            rateLogMap["newTimestamp"] = newVersion
                            rateLogMap["resultCode"] = "success"
                            rateLogMap["locale"] = locale
                        }
                    } else {
                        fetchLogMap["result"] = "failed"

                        rateLogMap["resultCode"] = "failed"
                    }

                    Shark.getConfiguration().logIntercepter.logInfo("ibu.l10n.shark.content.fetcher", fetchLogMap)
                    Shark.getConfiguration().logIntercepter.logInfo("ibu.l10n.shark.update.synchronous.rate", rateLogMap)
                }
            }, properties)
        } catch (e: JSONException) {
            // A JSONException while preparing the request is only printed, and this locale is not
            // retried.
            e.printStackTrace()
        }
    }

    /**
     * A separate lock for database writes, because they run on IO threads after updateLanguage has
     * released its own lock.
     */
    private val syncCacheToDBMutex = Any()

    /**
     * Adds the translations first and saves the locale version second, so a version is saved only
     * after its rows were added without throwing.
     */
    internal fun syncCacheToDB(locale: String, newTranslates: List<Translation>, newVersion: String) {
        synchronized(syncCacheToDBMutex) {
            val syncLogMap: HashMap<String, String> = HashMap()
            DBProvider.addMultiLanguage(newTranslates)
            sModuleUpdateService.saveLocaleVersion(locale, newVersion)
            object : HashMap<String, String>() {
                init {
                    put(locale, newVersion)
                }
            }
            syncLogMap["result"] = "success"
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    internal fun updateLanguage(newTranslates: List<Translation>, locale: String, newVersion: String) {

        val recordLog: HashMap<String, Any> = HashMap()

        try {
            // An empty list skips the memory cache but still reaches the database step, which
            // saves the new version.
            if (newTranslates.isNotEmpty()) {
                val trimmed = LocaleUtil.getISOLocale(locale).trim()
                val curLangCode = IBULocaleManager.getInstance().currentLocale.locale

                // Only the current locale's memory cache is refreshed; updates for other locales
                // go to the database only.
                if (TextUtils.equals(trimmed, curLangCode)) {
                    CacheProvider.product(trimmed, newTranslates)
                    CacheProvider.cacheIncrementTranslation(trimmed)
                }
            }

            // Runs on an IO thread once subscribed, so the database write may still be in progress
            // after this method returns.
            val onSubscribe: ObservableOnSubscribe<List<Translation>> = ObservableOnSubscribe { emitter ->
                syncCacheToDB(locale, newTranslates, newVersion)
                emitter.onNext(newTranslates)
            }

            // Errors thrown inside the background block are not caught by this try, which only
            // sees failures on the calling thread.
            Observable.create(onSubscribe)
                    .subscribeOn(Schedulers.io())
                    .subscribe(UpdateCountLogger)
        } catch (e: Exception) {
            recordLog["result"] = "failed"
            recordLog["error"] = "$e"
        } finally {
            // Logged on every call; recordLog stays empty unless an exception was caught.
            Shark.getConfiguration().logIntercepter.logInfo(SharkBatchUpdateTag, recordLog)
        }
    }

    fun downloadLocaleListTranslations(appid: String, localeList: List<String>) {
        // Locks on the list object itself, so only callers passing the same list instance are
        // serialized.
        synchronized(localeList) {
            if (localeList.isNotEmpty()) {
                for (locale: String in localeList) {
                    startUpdateTranslationTask(appid, locale)
                }
            }
        }
    }

    /**
     * May return null; the request then carries a null actionVersion, and the rate log omits
     * currentTimestamp.
     */
    fun getActionVersion(localeName: String): String? = sModuleUpdateService.getLocaleVersion2(localeName)
}
