package ctrip.base.component.editor.param

/**
 * describe 速度接口的参数
 *
 * @param ctSpeedLevel 速度
 * @param startTime 对源视频的起始时间，单位毫秒
 * @param endTime 对源视频的结束时间，单位毫秒
 */
data class CTSpeedParam(val ctSpeedLevel: CTSpeedLevel, val startTime: Long, val endTime: Long)
