package ctrip.base.component.editor.param

import android.graphics.Bitmap

/**
 * 视频水印的参数
 *
 * @param bitmap 水印贴片
 * @param rect 水印的区域
 */
data class CTWaterMarkParam(val bitmap: Bitmap, val rect: CTRect)
