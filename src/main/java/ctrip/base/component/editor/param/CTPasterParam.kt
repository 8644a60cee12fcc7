package ctrip.base.component.editor.param

import android.graphics.Bitmap

/**
 * 视频贴图参数
 *
 * @param pasterImage 贴图图片
 * @param frame 显示位置，归一化坐标，无倾斜角度，以y轴为轴心
 * @param startTime 贴图开始时间，单位毫秒
 * @param endTime 贴图结束时间，单位毫秒
 */
data class CTPasterParam(val pasterImage: Bitmap, val frame: CTRect, val startTime: Long, val endTime: Long)
