/*
 * Reads the short-number settings from Shark under app id 6002. These are a symbol for each power
 * of ten under key.l10n.short.number.factor.<n> and a layout name under
 * key.l10n.short.number.format. resolveFactor turns a digit count into the power whose symbol
 * applies, and getFactorSymbol returns that symbol. getFormatPattern maps the layout name to a
 * String.format pattern where %1$s is the number and %2$s the symbol. All state sits in the
 * companion.
 */
package com.ctrip.ibu.localization.l10n.number.formatter

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.ctrip.ibu.localization.Shark

/**
 * 在 shark 里面读取缩略显示的配置，进行格式化处理。
 */
class ShortNumberFormatter private constructor() {
    fun getMaxFactor(): Int = maxFactor

    companion object {
        private var invalidValue: String = "-1"
        private var formatKey: String = "key.l10n.short.number.format"
        private var factorKeyPrefix: String = "key.l10n.short.number.factor."
        private var appId: String = "6002"

        private var maxFactor: Int = 12
        private const val symbolNumberKey = "SYMBOL_NUMBER"
        private const val symbolSpaceNumberKey = "SYMBOL_SPACE_NUMBER"
        private var defaultFormatKey: String = "NUMBER_SYMBOL"
        private const val numberSpaceSymbolKey = "NUMBER_SPACE_SYMBOL"

        private const val numberSymbolFormat = "%1\$s%2\$s"
        private const val numberSpaceSymbolFormat = "%1\$s %2\$s"
        private const val symbolNumberFormat = "%2\$s%1\$s"
        private const val symbolSpaceNumberFormat = "%2\$s %1\$s"

        /**
         * Maps each layout name that Shark may return to a pattern; filled once in init and only
         * read afterwards.
         */
        private val formatPatterns: ArrayMap<String, String> = ArrayMap()

        val instance = ShortNumberFormatter()

        init {
            formatPatterns[symbolNumberKey] = symbolNumberFormat
            formatPatterns[symbolSpaceNumberKey] = symbolSpaceNumberFormat
            formatPatterns[defaultFormatKey] = numberSymbolFormat
            formatPatterns[numberSpaceSymbolKey] = numberSpaceSymbolFormat
        }

        @JvmStatic
        fun resolveFactor(digit: Int): Int {
            return when {
                // Above 12 digits the factor is capped at maxFactor without checking that a symbol
                // exists for it.
                digit > maxFactor -> maxFactor
                else -> {
                    val factorSymbol = getFactorSymbol(digit)
                    when {
                        factorSymbol.isNullOrEmpty() -> 0
                        else -> {
                            // 需要确认具体是哪个数量级，比如千 和 万 都表达的一万以内的数，如果只读取配置文件的最大值，不见得会对应到正确的数量级
                            // 所以需要找到实际对应的数量级。这里可以用递减数数量级的办法来寻找最底下的那个和当前符号一样的数量级
                            val res: Int = 0
                            // Walks down to the lowest power that shares this symbol. If factors
                            // 3, 4 and 5 share one and 2 has none, digit 5 returns 3. If every
                            // power down to 2 shares it, or digit is below 3 so the loop is empty,
                            // 0 is returned.
                            for (i in (digit - 1) downTo 2) {
                                val sameSymbol = TextUtils.equals(getFactorSymbol(i), factorSymbol)
                                when {
                                    sameSymbol -> continue
                                    else -> return i + 1
                                }
                            }
                            res
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun getFormatPattern(): String? {
            val stringWithAppid = Shark.getStringWithAppid(appId, formatKey)
            // An unknown or missing layout name falls back to NUMBER_SYMBOL and is logged, so the
            // result is never null.
            var format = formatPatterns[stringWithAppid]
            if (TextUtils.isEmpty(format)) {
                format = formatPatterns[defaultFormatKey]
                Shark.getConfiguration().logIntercepter.logInfo("ibu.l10n.shark.short.number.format.error", null)
            }
            return format
        }

        @JvmStatic
        fun getFactorSymbol(digit: Int): String? {
            val digitKey = "$factorKeyPrefix$digit"
            // A value equal to the key itself or to "-1" counts as unset and yields null.
            val factorSymbol = Shark.getStringWithAppid(appId, digitKey)
            return when {
                TextUtils.isEmpty(factorSymbol) -> null
                TextUtils.equals(digitKey, factorSymbol) -> null // unset
                TextUtils.equals(factorSymbol, invalidValue) -> null //DEFAULT invalid value
                else -> factorSymbol
            }
        }
    }

}
