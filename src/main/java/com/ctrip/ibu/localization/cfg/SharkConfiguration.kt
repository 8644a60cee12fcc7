/*
 * Holds the localization library's settings, assembled through the nested Builder: callers chain
 * setters, then build copies the collected values onto a new configuration. The constructor is
 * private, so build is the only way to create one. The logger and network proxy keep their
 * defaults, a UbtLogger and an OKHttpSender, unless the builder received non-null replacements.
 * Every property except the logger stays publicly mutable after build. One method reads a switch
 * through Shark to decide whether Arabic numerals apply.
 */
package com.ctrip.ibu.localization.cfg

import android.text.TextUtils
import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.android.R
import com.ctrip.ibu.localization.log.UbtLogger
import com.ctrip.ibu.localization.network.INetworkProxy
import com.ctrip.ibu.localization.network.OKHttpSender

class SharkConfiguration private constructor(var appVersion: String, var defaultAppid: String) {
    var uid: String? = null
    var clientId: String = ""
    var nameSuffix = ""
    var envType = SharkEnvType.PROD
    /**
     * Only build can replace this, because the setter is private, so outside code cannot swap the
     * logger afterwards.
     */
    var logIntercepter: LogIntercepter = UbtLogger()
        private set
    var isDebug: Boolean = false
    var isReportEnabled: Boolean = false
    var isEnabled: Boolean = false
    var isDoubleValueEnabled: Boolean = false
    /**
     * The Builder always overwrites this, and its own value ignores empty input.
     */
    var defaultLocale = "en_XX"
    var proxy: INetworkProxy =
        OKHttpSender()

    class Builder(private val appVersion: String, private val defaultAppid: String) {
        private var uid: String? = null
        private var clientId: String = ""
        private var nameSuffix = ""
        private var envType = SharkEnvType.PROD
        // Null means build leaves the configuration's default logger in place.
        private var logIntercepter: LogIntercepter? = null
        private var isDebug: Boolean = false
        private var isEnabled: Boolean = false
        // Null means build leaves the default OKHttpSender in place.
        private var proxy: INetworkProxy? = null
        private var defaultLocale = "en_XX"

        fun setLogIntercepter(logIntercepter: LogIntercepter): Builder {
            this.logIntercepter = logIntercepter
            return this
        }

        // isReportEnabled and isDoubleValueEnabled are not copied here, so they start false on
        // every built configuration.
        fun build(): SharkConfiguration {
            val configuration =
                                      SharkConfiguration(appVersion, defaultAppid)
            configuration.uid = uid
            configuration.clientId = clientId
            configuration.nameSuffix = nameSuffix
            configuration.envType = envType
            if (logIntercepter != null) {
                configuration.logIntercepter = logIntercepter!!
            }
            configuration.isDebug = isDebug
            if (proxy != null) {
                configuration.proxy = proxy!!
            }
            configuration.isEnabled = isEnabled
            configuration.defaultLocale = defaultLocale
            return configuration
        }

        fun setEnabled(enable: Boolean): Builder {
            this.isEnabled = enable
            return this
        }

        fun setClientId(clientId: String): Builder {
            this.clientId = clientId
            return this
        }

        fun setDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        fun getNameSuffix(): String {
            return nameSuffix
        }

        // An empty string is ignored, so the earlier value stays, which is "en_XX" unless set
        // before.
        fun setDefaultLocale(defaultLocale: String): Builder {
            if (!TextUtils.isEmpty(defaultLocale)) {
                this.defaultLocale = defaultLocale
            }
            return this
        }

        fun setNameSuffix(nameSuffixForEnv: String): Builder {
            this.nameSuffix = nameSuffixForEnv
            return this
        }

        // A null proxy is ignored rather than clearing one set earlier.
        fun setProxy(proxy: INetworkProxy?): Builder {
            if (proxy != null) {
                this.proxy = proxy
            }
            return this
        }

        fun setEnvType(sharkEnv: SharkEnvType): Builder {
            this.envType = sharkEnv
            return this
        }

        fun setUid(uid: String): Builder {
            this.uid = uid
            return this
        }
    }

    // ARABIC NUMERAL CONFIG PART
    fun isArabicNumeralSwitchOn(languageCode: String): Boolean {
        // True only when the language code is "ar" in any letter case and the string under
        // key_arabic_numeral_switch for app ID "6002" equals "1". For example, "AR" with a lookup
        // result of "1" gives true. "en" gives false without any lookup, because &&
        // short-circuits.
        return "ar".equals(languageCode, true) && "1".equals(
                Shark.getStringWithAppid("6002", R.string.key_arabic_numeral_switch,
                        1),
                ignoreCase = true)
    }
}
