package ctrip.base.component.editor.param

/**
 * 反复播放
 *
 * @param startTime 开始时间
 * @param endTime 结束时间
 */
data class CTRepeatParam(val startTime: Long, val endTime: Long)
