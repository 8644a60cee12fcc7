/*
 * Holds a start and end time as a pair of Long values.
 */
package ctrip.base.component.editor.param

data class CTCutTimeParam(
    val startTime: Long,
    val endTime: Long
)
