package ctrip.base.component.editor.param

/**
 * rect 类似 appleSDK 里面的CGRect
 */
data class CTRect(
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f
)
