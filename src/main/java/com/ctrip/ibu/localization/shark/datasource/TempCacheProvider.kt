/*
 * Loads a debug-only translation table from an XML asset into an in-memory map and exposes that
 * map as a data source. cacheDBTranslationForDebug reads every "string" element, using its name
 * attribute as the key and its value attribute as the text. It files each entry under the default
 * shark id and the locale current at load time. getDataSource ignores its model and returns the
 * live field, which the access models consult as their last fallback.
 */
package com.ctrip.ibu.localization.shark.datasource

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription
import com.ctrip.ibu.localization.shark.util.I18nConstant
import com.ctrip.ibu.localization.site.IBULocaleManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object TempCacheProvider : ISharkDataSource {
    @JvmStatic
    fun cacheDBTranslationForDebug() {
        if (!Shark.getConfiguration().isDebug || !sI18nDebugTranslations.isEmpty()) sI18nDebugTranslations.clear()
        try {
            val dbf = DocumentBuilderFactory.newInstance()
            // The field is replaced before parsing, so references returned by earlier
            // getDataSource calls keep the previous map; a parse failure is caught and leaves only
            // the entries added before it.
            sI18nDebugTranslations = ConcurrentHashMap()
            val db = dbf.newDocumentBuilder()
            val doc = db.parse(Shark.getContext().assets.open(MULTI_LANGUAGE_DEV_STRING_XML))
            val nl = doc.documentElement.getElementsByTagName("string")
            val size = nl.length
            for (i in 0 until size) {
                val item = nl.item(i) as Element
                val key = item.getAttribute("name")
                // Turns the two-character sequence backslash-n into a real newline, so "a\nb" in
                // the XML becomes two lines.
                val value = item.getAttribute("value").replace("\\n", "\n")
                // Every entry gets the same locale, taken when this method runs rather than from
                // the XML.
                sI18nDebugTranslations[SharkDescription(I18nConstant.defaultSharkID, IBULocaleManager.getInstance().currentLocale.locale, key)] = value
            }
        } catch (e: Exception) {
        }

        String.format("i18n缓存了%s条debug临时翻译", sI18nDebugTranslations.size)
    }

    private var sI18nDebugTranslations: MutableMap<SharkDescription, String> = ConcurrentHashMap()

    /**
     * A path relative to the assets root.
     */
    private val MULTI_LANGUAGE_DEV_STRING_XML = "dev" + File.separator + "dev_multi_language_key.xml"

    override fun getDataSource(model: SharkDataModel): MutableMap<SharkDescription, String> {
        return sI18nDebugTranslations
    }
}
