package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.SharkAttributesKey.*

interface ISharkConfiguration {

    /* 根据isoLocale列表获取base base: en_US zh_CN_#Hans */
    val baseLocale: ((String) -> String?)
    /* 不带_#
   * zh_CN
   * zh_TW
   * en_US
   * en_GB
   * */
    val defaultLocale: String get() = Shark.getConfiguration().defaultLocale
    // These defaults come from Shark's global configuration unless an implementation overrides
    // them.
    val defaultAppId: String get() = Shark.getConfiguration().defaultAppid

    /* 不带_#
   * zh_CN
   * zh_TW
   * en_US
   * en_GB
   * etc.
   * */
    val currentLocale: String get() = defaultLocale

    /* 不带_#
   * zh_CN
   * zh_TW
   * en_US
   * en_GB
   * etc.
   * */
    val supportedLocale: List<String>

    // Only locale and app id are preset; Arguments and TraceSource are absent.
    val defaultAttributes: Map<SharkAttributesKey, Any>
        get() = mapOf(
                Locale to currentLocale,
                AppID to defaultAppId
        )
}
