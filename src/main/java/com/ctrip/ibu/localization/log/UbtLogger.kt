/*
 * Sends localization log events to UBTMobileAgent. logInfo traces its content directly. logDebug,
 * logError and logVerbose all end in logWarning, which packs tag, exception text and stack trace
 * into one ibu.exception event. When the Shark configuration is in debug mode, logError and
 * logDebug throw instead of reporting.
 */
package com.ctrip.ibu.localization.log

import android.text.TextUtils
import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.cfg.LogIntercepter
import com.ctrip.ibu.localization.util.LocalizationJsonUtil
import com.ctrip.ubt.mobile.UBTMobileAgent

class UbtLogger : LogIntercepter {
    private val exceptionEventId = "ibu.exception"
    private val tagKey = "exception.tag"
    private val messageKey = "exception.message"
    private val stackTraceKey = "exception.stacktrace"
    private val defaultTag = "exception.default.tag"

    /**
     * Serializes the toString of each frame into a JSON array with LocalizationJsonUtil.toJson2.
     */
    private fun toStackTraceJson(stackTraceElements: Array<StackTraceElement>): String {
        val content = ArrayList<String>()
        stackTraceElements.forEach {
            content.add(it.toString())
        }
        return LocalizationJsonUtil.toJson2(content)
    }

    override fun logInfo(tag: String, content: Map<String, Any?>?) {
        UBTMobileAgent.getInstance().trace(tag, content)
    }

    override fun logDebug(tag: String, throwable: Throwable?) {
        logError(tag, throwable, null)
    }

    /**
     * 对应的跟踪点 ID 为 ibu.exception<br>
     * 参数如下：<br>
     * exception.tag 异常的 tag, 即参数中的 tag<br>
     * exception.message 异常错误, 即参数 e 的 toString<br>
     * exception.stacktrace 异常堆栈, 即参数 e 的 stacktrace, 序列化为 JSON 数组<br>
     */
    override fun logWarning(tag: String, e: Throwable?, extraData: Map<String, Any?>?) {
        // With a null e the stack trace is an empty string and message becomes "null".
        val stackTraceJson = e?.stackTrace?.let { toStackTraceJson(it) } ?: ""
        val message = e.toString()
        val eventContent = hashMapOf<String, Any?>()
        if (extraData != null && extraData.isNotEmpty()) { //只有 extraData 不为空才需要添加
            eventContent.putAll(extraData)
        }
        // These keys are written after extraData, so they override entries of the same name from
        // it. An empty tag is replaced by exception.default.tag.
        eventContent[tagKey] = if (TextUtils.isEmpty(tag)) defaultTag else tag
        eventContent[messageKey] = message
        eventContent[stackTraceKey] = stackTraceJson

        // 以优先级 99 上报
        UBTMobileAgent.getInstance().trace(exceptionEventId, eventContent, 99.toShort())
    }

    override fun logError(tag: String, throwable: Throwable?, extraData: Map<String, Any?>?) {
        if (Shark.getConfiguration().isDebug) {
            // A RuntimeException is rethrown as it is; anything else, including null, is wrapped
            // in one.
            throw throwable as? RuntimeException ?: RuntimeException(throwable)
        } else {
            logWarning(tag, throwable, extraData)
        }
    }

    override fun logVerbose(tag: String, throwable: Throwable?) {
        logWarning(tag, throwable, null)
    }
}
