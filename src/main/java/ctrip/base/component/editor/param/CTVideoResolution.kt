package ctrip.base.component.editor.param

/**
 * 视频输出分辨率
 *
 * @param value 枚举的value
 * @param desc 描述
 * @param resolution 分辨率的宽*高
 */
enum class CTVideoResolution(val value: Int, val desc: String, val resolution: Long) {
    /**
     * resolution holds the pixel count, width times height; for example, 1280 * 720L gives 921600,
     * and the L keeps the product a Long.
     */
    CT_VIDEO_RESOLUTION_360P(0, "360P", 640 * 270L),
    CT_VIDEO_RESOLUTION_480P(1, "480P", 640 * 480L),
    CT_VIDEO_RESOLUTION_540P(2, "540P", 960 * 540L),
    CT_VIDEO_RESOLUTION_720P(3, "720P", 1280 * 720L),
    CT_VIDEO_RESOLUTION_1080P(4, "1080P", 1920 * 1080L)
}
