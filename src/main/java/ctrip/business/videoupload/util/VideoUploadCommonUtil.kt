/*
 * Video upload helpers: one adds an authorization query parameter, fetched through Bus by channel,
 * to a video URL; the other checks whether the LiveStream SDK has been dynamically loaded.
 */
package ctrip.business.videoupload.util

import android.content.Context
import android.net.Uri
import ctrip.android.bus.Bus
import ctrip.android.dynamic.manager.DynamicTaskManager
import ctrip.foundation.FoundationContextHolder

object VideoUploadCommonUtil {
    // 视频认证参数键
    const val HEADER_KEY_AUTHORIZATION = "Authorization"

    /**
     * 拼接视频认证token
     *
     * @param url 视频url
     * @param channel 认证渠道
     * @return 拼接认证参数后的url，无法获取认证时返回原url
     */
    @JvmStatic
    fun appendAuth(url: String?, channel: String?): String? {
        var url = url
        // Both URL and channel must be non-empty; otherwise the input URL, null included, is
        // returned as is.
        if (!url.isNullOrEmpty() && !channel.isNullOrEmpty()) {
            // A missing or empty token leaves the URL unchanged rather than adding an empty
            // parameter.
            val authorization = Bus.callData(null, "common/getCtripVideoAuth", channel) as String?
            if (authorization.isNullOrEmpty()) {
                return url
            }

            //appendQueryParameter(key,value) 如果Uri中存在key，则会替换其value
            val url1 = Uri.parse(url)
            val uriBuilder = url1.buildUpon()
            uriBuilder.appendQueryParameter(HEADER_KEY_AUTHORIZATION, authorization)

            url = uriBuilder.toString()
        }
        return url
    }

    /**
     * 判断腾讯SDK加载是否成功
     *
     * @return true：加载成功、其它状况：加载失败
     */
    @JvmStatic
    val isTxSDKSupport: Boolean
        get() {
            // Without an application context the SDK is treated as unavailable.
            val context: Context = FoundationContextHolder.getContext() ?: return false
            return DynamicTaskManager.getInstance().checkSdkLoad(context, "LiveStream")
        }
}
