/*
 * Defines the logging hooks that configured code reports through. Errors and warnings carry a
 * throwable and extra data, info carries data only, and debug and verbose carry a throwable only.
 */
package com.ctrip.ibu.localization.cfg

interface LogIntercepter {
    fun logError(tag: String, e: Throwable?, extraData: Map<String, Any?>?)

    fun logInfo(tag: String, data: Map<String, Any?>?)

    fun logWarning(tag: String, e: Throwable?, extraData: Map<String, Any?>?)

    fun logDebug(tag: String, e: Throwable?)

    fun logVerbose(tag: String, e: Throwable?)
}
