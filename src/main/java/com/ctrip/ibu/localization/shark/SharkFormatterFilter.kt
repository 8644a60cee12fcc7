/*
 * Fills placeholders in a localized text with the request's arguments by calling String.format.
 * Keys starting with "key." format the fetched rawValue, and any other key is itself used as the
 * pattern. If formatting throws, rawValue keeps its previous value and the failure is traced with
 * the entry's app id, key, locale and source.
 */
package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.shark.util.SharkTrace

/**
 * 处理带占位符的文案
 */
class SharkFormatterFilter private constructor() : SharkFilter {

    companion object {
        val instance: SharkFormatterFilter by lazy {
            SharkFormatterFilter()
        }
    }

    override fun execute(request: SharkFilterManager.SharkRequest) {
        val key = request.description.key
        // With no arguments, or a null first argument, the text is left unchanged.
        if (request.arguments.isEmpty() || request.arguments.first() == null)
            return
        try {
            if (key.startsWith("key.")) {
                // A null rawValue stays null.
                request.rawValue = request.rawValue?.format(*request.arguments)
            } else {
                val key = request.description.key
                // For example, key "%d items" with argument 3 sets rawValue to "3 items".
                request.rawValue = key.format(*request.arguments)
            }
        } catch (e: Exception) {
            SharkTrace.traceI18nTextIllegalFormat(
                request.description.appId,
                key,
                request.description.locale,
                request.source,
                request.arguments
            )
        }

    }

}
