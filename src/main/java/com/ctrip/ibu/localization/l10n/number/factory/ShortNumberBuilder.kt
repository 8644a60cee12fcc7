/*
 * Shortens large numbers with a magnitude symbol read from Shark through ShortNumberFormatter.
 * format finds the power of ten that matches the value's digit count and divides the value by it.
 * An inner NumberBuilder, set up by the fluent setters, renders the quotient, and the configured
 * pattern places it next to the symbol. A value with no usable factor is formatted whole.
 */
package com.ctrip.ibu.localization.l10n.number.factory

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import com.ctrip.ibu.localization.l10n.number.formatter.ShortNumberFormatter
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * 对大数进行简化，数量级符号从 shark 配置中读取。<br></br>
 * 文本可以根据识别到的语种更改。<br></br>
 * 默认用符号来并显示在数字后面。
 */
class ShortNumberBuilder : NumberContract<ShortNumberBuilder> {
    private val numberBuilder: NumberBuilder = NumberBuilder()

    override fun format(num: Number?): Spanned {
        if (num == null) {
            throw NullPointerException()
        }
        val numInDouble: Double = num.toDouble()
        // Order of magnitude, e.g. 12345 gives 4. For 0, log10 is negative infinity and toInt
        // clamps it to Int.MIN_VALUE.
        val digit = floor(log10(abs(numInDouble))).toInt()
        val factor = ShortNumberFormatter.resolveFactor(digit)

        return if (factor <= 0) {
            numberBuilder.format(num)
        } else {
            // E.g. 12345 with factor 3 gives 12.345 before fraction-digit rounding; a negative
            // input keeps its sign.
            val readableNum = numInDouble / (10.0.pow(factor))
            val readableNumStr = numberBuilder.format(readableNum).toString()
            val symbol = ShortNumberFormatter.getFactorSymbol(factor)
            val pattern = ShortNumberFormatter.getFormatPattern()
            if (TextUtils.isEmpty(pattern)) {
                numberBuilder.format(num)
            } else {
                SpannableString(String.format(pattern!!, readableNumStr, symbol))
            }
        }
    }

    override fun setGroupingUsed(isUsed: Boolean): ShortNumberBuilder {
        numberBuilder.setGroupingUsed(isUsed)
        return this
    }

    override fun setMaximumFractionDigits(value: Int): ShortNumberBuilder {
        numberBuilder.setMaximumFractionDigits(value)
        return this
    }

    override fun setMinimumFractionDigits(value: Int): ShortNumberBuilder {
        numberBuilder.setMinimumFractionDigits(value)
        return this
    }

    override fun setRoundingMode(mode: RoundingMode?): ShortNumberBuilder {
        numberBuilder.setRoundingMode(mode)
        return this
    }
}
