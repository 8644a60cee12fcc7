/*
 * Adds a unit-type setter to the fluent number formatting contract.
 */
package com.ctrip.ibu.localization.l10n.number.factory

/**
 * 设置测量单位，支持公里-千米，米，摄氏度，华氏度，磅，英尺，英寸等
 */
interface MeasurementContract<N : MeasurementContract<N>> : NumberContract<N> {
    fun setMeasurementType(type: String): N
}
