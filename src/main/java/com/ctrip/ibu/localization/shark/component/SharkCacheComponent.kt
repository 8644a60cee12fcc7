/*
 * Rebuilds the in-memory translation cache. setupCache loads database rows for a locale's language
 * and hands them to CacheProvider. It then caches incremental translations for the app's current
 * locale. One lock serializes these rebuilds.
 */
package com.ctrip.ibu.localization.shark.component

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.dao.shark.MultiLanguage
import com.ctrip.ibu.localization.shark.datasource.CacheProvider
import com.ctrip.ibu.localization.shark.datasource.DBProvider
import com.ctrip.ibu.localization.shark.util.LocaleUtil
import com.ctrip.ibu.localization.site.IBULocaleManager
import java.util.concurrent.locks.ReentrantLock

/**
 * 翻译缓存模块
 */
class SharkCacheComponent {

    /**
     * Held for a whole setupCache call so that two rebuilds cannot interleave their CacheProvider
     * steps.
     */
    private val mCacheBuildProcessLock = ReentrantLock()

    private fun buildI18nTranslationCache(languages: List<MultiLanguage>?) {
        CacheProvider.setup(languages)
        // Uses the manager's current locale, not the locale passed to setupCache.
        val localeCode = IBULocaleManager.getInstance().currentLocale.locale
        CacheProvider.cacheIncrementTranslation(localeCode)

        if (Shark.getConfiguration().isDebug) {
            // Starts a fresh thread on every rebuild, after the main cache is ready.
            Thread(DebugCacheTask).start()
        }
    }

    fun clearCache(){
        CacheProvider.clearCache()
    }

    /**
     * 按指定语言重新加载一次缓存
     */
    fun setupCache(locale: String) {
        try {
            mCacheBuildProcessLock.lock()
            val langCode = LocaleUtil.getLanCodeAndCountry(locale)[0]
            val languages = DBProvider.getMultiLanguagesByLangCodeSafely(langCode, 1)
            buildI18nTranslationCache(languages)
        } finally {
            mCacheBuildProcessLock.unlock()
        }
    }

}
