/*
 * Consumer subscribed in updateLanguage; it receives the translation list once syncCacheToDB has
 * finished and formats the list's size.
 */
package com.ctrip.ibu.localization.shark.component

import com.ctrip.ibu.localization.shark.component.entity.Translation
import io.reactivex.functions.Consumer

internal object UpdateCountLogger : Consumer<List<Translation>> {
    override fun accept(t: List<Translation>?) {
        try {
            val translatesCount: String = "更新${t?.size}条翻译"
        } catch (e: Exception) {
        }
    }
}
