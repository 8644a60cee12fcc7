package ctrip.base.component.editor.param

import android.widget.FrameLayout

/**
 * 预览的参数
 *
 * @param videoView 显示视频的容器view
 * @param renderMode 预览的渲染模式
 */
data class CTPreviewParam(val videoView: FrameLayout, val renderMode: CTPreviewRenderMode)
