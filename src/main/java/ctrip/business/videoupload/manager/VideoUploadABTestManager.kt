/*
 * Reports whether video uploads use the new bitrate parameters; because the type is fixed at E,
 * the check always returns true.
 */
package ctrip.business.videoupload.manager

/**
 * Description 视频传输逻辑AB管理类
 */
object VideoUploadABTestManager {

    const val VIDEO_UPLOAD_BITRATE_TYPE_B = "B"
    const val VIDEO_UPLOAD_BITRATE_TYPE_E = "E"


    /**
     * B、E类型使用新的视频传输参数
     */
    @JvmStatic
    fun useVideoUploadNewBitrateType(): Boolean {
        val videoUploadBitrateType = videoUploadBitrateType()
        // Case is ignored, so "e" also matches; a null type yields false.
        return VIDEO_UPLOAD_BITRATE_TYPE_B.equals(videoUploadBitrateType, ignoreCase = true) || VIDEO_UPLOAD_BITRATE_TYPE_E.equals(videoUploadBitrateType, ignoreCase = true)
    }

    /**
     * 获取视频上传上传参数类型策略
     *
     * @return 当前固定为 E
     */
    @JvmStatic
    fun videoUploadBitrateType(): String? {
        return VIDEO_UPLOAD_BITRATE_TYPE_E
    }
}
