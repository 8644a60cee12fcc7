/*
 * Describes one animated paster by its frame folder, frame rect, time span and rotation.
 */
package ctrip.base.component.editor.param

data class CTAnimatedPasterParam(
    val animatedPasterPathFolder: String,
    val frame: CTRect,
    val startTime: Long,
    val endTime: Long,
    val rotation: Float
)
