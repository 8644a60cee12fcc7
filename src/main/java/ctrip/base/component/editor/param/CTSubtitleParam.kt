package ctrip.base.component.editor.param

import android.graphics.Bitmap

/**
 * 字幕参数
 *
 * @param titleImage 字幕图片
 * @param frame 显示位置，归一化坐标，无倾斜角度，以y轴为轴心
 * @param startTime 字幕开始时间，单位毫秒
 * @param endTime 字幕结束时间，单位毫秒
 */
data class CTSubtitleParam(val titleImage: Bitmap, val frame: CTRect, val startTime: Long, val endTime: Long)
