/*
 * Acts as a Shark filter that, while floatViewOpen is set, appends a unique "#{n}" bind id to
 * every non-empty raw value. It records the app id, key and locale behind each tagged value in
 * valuesMap, which the editor views look up by the tagged text. Once registered, it clears the map
 * on every locale change.
 */
package com.ctrip.ibu.localization.shark.sharkeditor

import android.text.TextUtils

import com.ctrip.ibu.localization.shark.SharkFilter
import com.ctrip.ibu.localization.shark.SharkFilterManager
import com.ctrip.ibu.localization.site.IBULocaleManager
import com.ctrip.ibu.localization.site.ILocaleService
import com.ctrip.ibu.localization.site.model.IBULocale

import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

object SharkEditor : SharkFilter, ILocaleService.LocaleChangeListener {
    var enable = false
    var floatViewOpen = false

    var bindIdCount = AtomicInteger(0)
    var valuesMap: HashMap<String, EditKeyStore>
    init {
        valuesMap = HashMap()
    }

    override fun execute(request: SharkFilterManager.SharkRequest) {
        if (floatViewOpen) {
            val uniqueValue: String? = getUniqueValue(request.rawValue)

            // Values starting with "key." are still tagged but are not recorded.
            if (null != uniqueValue && !uniqueValue.startsWith("key.")) {
                var appId: String = request.description.appId
                var key: String = request.description.key
                var locale: String = request.description.locale
                valuesMap.put(uniqueValue, EditKeyStore(appId, key, locale))
            }

            request.rawValue = uniqueValue
        }
    }

    // Removes the "#{n}" bind id suffixes added by getUniqueValue
    fun getTextWithoutBindID(value: String): String? {
        if (TextUtils.isEmpty(value) || !value.contains("#")) {
            return value
        }

        // Example: "Hi#{12}" becomes "Hi"; a "#" without braces and digits is left in place.
        return Pattern.compile("#\\{(\\d)+\\}").matcher(value).replaceAll("")
    }

    // Appends a "#{n}" bind id so identical values can be told apart
    fun getUniqueValue(value: String?): String? {
        if (TextUtils.isEmpty(value)) {
            return value
        }

        // Example: "Hi" with the counter at 4 becomes "Hi#{5}".
        return StringBuilder(value).append("#{").append((bindIdCount.incrementAndGet())).append("}").toString()
    }

    override fun onLocaleChange(locale: IBULocale?) {
        // bindIdCount is not reset, so ids keep rising across locales.
        valuesMap.clear()
    }

    fun registerToLocaleChangeListener() {
        IBULocaleManager.getInstance().addLocaleChangeListener(this)
    }
}
