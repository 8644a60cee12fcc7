/*
 * Formats a number followed or preceded by a unit of measurement. The type string from
 * setMeasurementType picks a MeasurementSharkEnum entry; its key fetches the unit symbol, and that
 * key plus ".template" fetches a layout template, both from Shark under app id 6002. format
 * renders the number with an inner NumberBuilder, which receives the rounding, grouping and
 * fraction-digit settings from the fluent setters, then puts number and unit into the template.
 * Set the type before calling format.
 */
package com.ctrip.ibu.localization.l10n.number.factory

import android.text.SpannableString
import android.text.Spanned
import com.ctrip.ibu.localization.Shark
import java.math.RoundingMode
import java.util.NoSuchElementException

class MeasurementBuilder : MeasurementContract<MeasurementBuilder> {
    private val numberBuilder: NumberBuilder = NumberBuilder()
    /**
     * Empty by default, which exactly matches NONE's type, so format with no type set uses NONE's
     * keys and logs nothing.
     */
    private var measurementType = ""

    enum class MeasurementSharkEnum(val sharkKey: String, val type: String) {
        NONE("key.measurement.type.error", ""),

        CELSIUS("key.temperature.celsius.symbol", "CELSIUS"),
        FAHRENHEIT("key.temperature.fahrenheit.symbol", "FAHRENHEIT"),
        KILOMETER("key.units.metric.distance", "KILOMETER"),
        METER("key.units.metric.distance.meter", "METER"),
        SQUAREMETER("key.units.metric.area", "SQUAREMETER"),
        KILOGRAM("key.units.metric.weight.kilogram", "KILOGRAM"),
        MILE("key.units.imperial.distance", "MILE"),
        FEET("key.units.imperial.distance.feet", "FEET"),
        SQUAREFEET("key.units.imperial.area", "SQUAREFEET"),
        POUND("key.units.imperial.weight.pound", "POUND"),
        PERCENT("key.units.percent", "PERCENT"),
        CENTIMETER("key.units.metric.distance.centimeter", "CENTIMETER"),
        INCH("key.units.imperial.distance.inch", "INCH");


        fun toTemplateSharkKey(): String = "$sharkKey.template"

        companion object {
            /**
             * Matches type exactly and case-sensitively; an unmatched string is logged as verbose
             * and falls back to NONE instead of throwing.
             */
            fun fromType(type: String): MeasurementSharkEnum {
                return try {
                    values().first { it.type == type }
                } catch (e: NoSuchElementException) {
                    Shark.getConfiguration().logIntercepter.logVerbose("ibu.l10n.get.measurement.type.mismatch", e)
                    NONE
                }
            }
        }
    }

    /**
     * Turns a template such as NUMBER_SPACE_UNIT into "%1$s %2$s". Underscores are removed last,
     * after they have served as separators, so any other underscore in the template also
     * disappears.
     */
    private fun replaceTemplatePlaceholders(template: String) = template
            .replace("NUMBER", "%1\$s")
            .replace("UNIT", "%2\$s")
            .replace("SPACE", " ")
            .replace("_", "")

    override fun format(num: Number?): Spanned {
        val number = numberBuilder.format(num)
        val mse = MeasurementSharkEnum.fromType(measurementType)
        val unit = Shark.getStringWithAppid("6002", mse.sharkKey)
        val template = Shark.getStringWithAppid("6002", mse.toTemplateSharkKey())
        return SpannableString(String.format(replaceTemplatePlaceholders(template), number, unit))
    }

    override fun setGroupingUsed(isUsed: Boolean): MeasurementBuilder {
        numberBuilder.setGroupingUsed(isUsed)
        return this
    }

    override fun setMaximumFractionDigits(value: Int): MeasurementBuilder {
        numberBuilder.setMaximumFractionDigits(value)
        return this
    }

    override fun setMeasurementType(type: String): MeasurementBuilder {
        measurementType = type
        return this
    }

    override fun setMinimumFractionDigits(value: Int): MeasurementBuilder {
        numberBuilder.setMinimumFractionDigits(value)
        return this
    }

    override fun setRoundingMode(mode: RoundingMode?): MeasurementBuilder {
        numberBuilder.setRoundingMode(mode)
        return this
    }
}
