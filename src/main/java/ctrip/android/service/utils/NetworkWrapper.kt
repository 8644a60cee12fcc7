/*
 * Runs a task once the device reports connectivity, and sends HTTP requests through that same
 * mechanism. doUntilNetworkAvailable runs the task at once when the network is up; otherwise it
 * posts a self-counting runnable to a background thread and reposts it until the network appears
 * or the retries run out. sendHTTPRequestUntilResponse first refuses to send if the app has been
 * in the background too long. It then hands doUntilNetworkAvailable a runnable that either sends
 * the request or reports a no-network error to the callback.
 */
package ctrip.android.service.utils

import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

object NetworkWrapper {

    private const val defaultNetworkAvailableRetryDelay = 1000L
    private const val defaultNetworkAvailableRetryCount = 3

    /**
     * 进入后台超过该时长后，请求不再发送
     */
    private const val appBackgroundTime = 3 * 60 * 1000L

    /**
     * The work runs at most once. It runs on the caller's thread when the first check succeeds,
     * otherwise on a background thread. A retryCount of -1 polls without limit.
     */
    @JvmOverloads
    fun doUntilNetworkAvailable(work: Runnable, retryCount: Int = defaultNetworkAvailableRetryCount, delayTimeMillis: Long = defaultNetworkAvailableRetryDelay, doWorkFinally: Boolean = true, logTag:String = "NetworkWrapper") {
        //首次检测网络，如果可用，即执行任务
        if (NetworkStateUtil.checkNetworkState()) {
            work.run()
            return
        }

        val workWrapper = object : Runnable {

            // Shared by every repost, because the same runnable instance is posted again each
            // time.
            var retryIndex = 0 //已重试次数
            override fun run() {
                //retryCount为-1时无限重试，不计数
                if (retryCount != -1)
                    retryIndex++

                if (NetworkStateUtil.checkNetworkState()) {
                    work.run()
                } else {
                    // With retryCount 3 and a 1000 ms delay, checks happen about 1, 2, 3 and 4
                    // seconds after the call. The fourth check makes retryIndex 4, which exceeds
                    // 3, so polling stops and the work runs only if doWorkFinally is true.
                    if (retryCount != -1 && retryIndex > retryCount) {
                        if (doWorkFinally) {
                            work.run()
                        }
                    } else {
                        if (LogUtil.toastLgEnable()) {
                            LogUtil.e("NetworkWrapper", "$logTag 无网络，等待重试，重试次数:$retryIndex")
                        }
                        ThreadUtils.runOnBackgroundThread(
                            this, delayTimeMillis
                        )
                    }
                }
            }

        }

        ThreadUtils.runOnBackgroundThread(
            workWrapper,
            delayTimeMillis
        )
    }

    @JvmOverloads
    fun <M> sendHTTPRequestUntilResponse(
            request: CTHTTPRequest<M>,
            callback: CTHTTPCallback<M>,
            doWorkFinally: Boolean = true, neverSendWhenBackgroundTime: Long = appBackgroundTime,
            delayTimeMillis:Long = 1000L) {
        // A positive background time is compared to the current clock in milliseconds. For
        // example, 200000 ms elapsed against the default 180000 ms limit fails the request with
        // code -120 without touching the network.
        if (FoundationContextHolder.getAppOnBackgroundTime() > 0 &&
            System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime() > neverSendWhenBackgroundTime) {
            if (LogUtil.toastLgEnable()) {
                // 退出后台超过限制，服务不发送
                LogUtil.e("NetworkWrapper",
                        "退出后台超过${System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime()},服务不发送")
            }
            // 退出后台超过限制，服务不发送
            val e = CTHTTPError<M>()
            e.exception = CTHTTPException(-120,
                    "sendHTTPRequestUntilResponse background exception", IllegalArgumentException("background exception")
                )
            callback.onError(e)
            return
        }
        val url = request.url

        // The retry count is fixed at the default 3, and the request URL serves as the log tag.
        doUntilNetworkAvailable(
                object : Runnable {
                    override fun run() {
                        // This branch is reached when retries end with doWorkFinally true, so the
                        // network may still be down, and the callback then gets code -100 instead
                        // of a send. When doWorkFinally is false and the network never returns,
                        // neither callback method is called here.
                        if (!NetworkStateUtil.checkNetworkState()) {
                            val e = CTHTTPError<M>()
                            e.exception = CTHTTPException(-100,
                               "sendHTTPRequestUntilResponse no network", IllegalArgumentException("no network exception")
                                )
                            callback.onError(e)
                        } else {
                            CTHTTPClient.getInstance().sendRequest(request, callback);
                        }
                    }
                },
                defaultNetworkAvailableRetryCount,
                delayTimeMillis,
                doWorkFinally,
                url
        )
    }
}
