package ctrip.base.component.editor.param

/**
 * 预览的时候的画面渲染模式
 */
enum class CTPreviewRenderMode(val value: Int) {
    /**
     * fill the entire screen
     */
    CT_PREVIEW_RENDER_MODE_FILL_SCREEN(0x01),

    /**
     * adaptive edge
     */
    CT_PREVIEW_RENDER_MODE_FILL_EDGE(0x02)
}
