package ctrip.base.component.editor.param

import android.graphics.Bitmap

/**
 * 视频增加片尾logo的参数
 * @param bitmap 水印贴片
 * @param rect 水印的区域
 * @param duration 片尾logo的时长,单位毫秒
 */
data class CTTailWaterMarkParam(val bitmap: Bitmap, val rect: CTRect, val duration: Int)
