/*
 * Reports localization lookup problems through the configured log interceptor: illegal keys, empty
 * content, empty plurals, format errors and fallback to another locale. Each public method builds
 * a map of key, locale, app ID and source and logs it under its own tag. Nothing is reported while
 * the configuration is in debug mode.
 */
package com.ctrip.ibu.localization.shark.util

import android.text.TextUtils
import com.ctrip.ibu.localization.Shark
import java.util.HashMap

/**
 * Shark Trace
 */
object SharkTrace {

    /**
     * These are the map keys under which each trace method stores its four common fields.
     */
    private val I18N_KEY = "key"
    private val I18N_LANGUAGE = "locale"
    private val I18N_APP_ID = "appid"
    private val I18N_SOURCE = "source"

    // 埋点tag声明

    // key 非法，不存在
    private val SharkIllealKeyTag = "ibu.l10n.shark.get.content.illegal.key"

    // key语言内容为空
    private val SharkContentEmptyTag = "ibu.l10n.shark.get.content.empty"

    // key语言Plural 内容为空
    private val SharkPuralEmptyTag = "ibu.l10n.shark.get.content.plural.empty"

    // 格式化异常
    private val SharkContentFormatErrorTag = "ibu.l10n.shark.get.content.format.error"

    // 使用其他语言翻译
    private val SharkOhterLocaleTag = "ibu.l10n.shark.get.other.locale.content"

    /**
     * These are source values for callers to pass, and only the CRN value changes behavior, by
     * suppressing format-error reports.
     */
    val sharkTraceSourceAndroid : String = "Android"
    val sharkTraceSourceCRN : String = "CRN"

    /**
     * 空翻译
     */
    fun traceI18nTextEmpty(applicationId: String, key: String, locale: String, source: String) {
        // Debug mode skips reporting entirely, so these events reach the log interceptor only
        // outside debug mode.
        if (Shark.getConfiguration().isDebug) {
            return
        }

        // The map is logged even if filling it throws, so a partial map may be reported.
        val map = HashMap<String, Any>()
        try {
            map[I18N_KEY] = key
            map[I18N_LANGUAGE] = locale
            map[I18N_APP_ID] = applicationId
            map[I18N_SOURCE] = source
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Shark.getConfiguration().logIntercepter.logInfo(SharkContentEmptyTag, map)

    }

    /**
     * 格式化问题
     */
    fun traceI18nTextIllegalFormat(applicationId: String, key: String, locale: String, source: String, vararg arguments: Any) {

        // source 来自 CRN 不上报
        if (source.equals(sharkTraceSourceCRN, ignoreCase = true)) {
            return
        }

        // The CRN check runs before the debug check, so CRN format errors are dropped in every
        // mode.
        if (Shark.getConfiguration().isDebug) {
            return
        }

        val map = HashMap<String, Any>()
        try {
            map[I18N_KEY] = key
            map[I18N_LANGUAGE] = locale
            map[I18N_APP_ID] = applicationId
            map[I18N_SOURCE] = source
            // Arguments are joined with a comma and a space, so the arguments 3 and "USD" become
            // "3, USD".
            val arg = TextUtils.join(", ", arguments)
            // This key is a literal and is not one of the shared constants above.
            map["arguments"] = arg
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Shark.getConfiguration().logIntercepter.logInfo(SharkContentFormatErrorTag, map)

    }

    /**
     * 使用其他语言翻译
     */
    fun traceI18nTextOtherLocale(applicationId: String, key: String, locale: String, source: String) {
        if (Shark.getConfiguration().isDebug) {
            return
        }

        val map = HashMap<String, Any>()
        try {
            map[I18N_KEY] = key
            map[I18N_LANGUAGE] = locale
            map[I18N_APP_ID] = applicationId
            map[I18N_SOURCE] = source
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Shark.getConfiguration().logIntercepter.logInfo(SharkOhterLocaleTag, map)
    }

    /**
     * plural翻译为空
     */
    fun traceI18nTextPluralEmpty(applicationId: String, key: String, locale: String, source: String) {
        if (Shark.getConfiguration().isDebug) {
            return
        }

        val map = HashMap<String, Any>()
        try {
            map[I18N_KEY] = key
            map[I18N_LANGUAGE] = locale
            map[I18N_APP_ID] = applicationId
            map[I18N_SOURCE] = source
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Shark.getConfiguration().logIntercepter.logInfo(SharkPuralEmptyTag, map)
    }

    /**
     * 非法key
     */
    fun traceIllealKey(applicationId: String, key: String, locale: String, source: String) {
        if (Shark.getConfiguration().isDebug) {
            return
        }

        val map = HashMap<String, Any>()
        try {
            map[I18N_KEY] = key
            map[I18N_LANGUAGE] = locale
            map[I18N_APP_ID] = applicationId
            map[I18N_SOURCE] = source
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The payload is the same as in the other trace methods, and only the tag differs.
        Shark.getConfiguration().logIntercepter.logInfo(SharkIllealKeyTag, map)
    }


}
