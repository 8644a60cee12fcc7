/*
 * Ties an integer effect type to a start and end time.
 */
package ctrip.base.component.editor.param

data class CTEffectParam(
    val effectType: Int,
    val startTime: Long,
    val endTime: Long
)
