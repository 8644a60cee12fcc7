/*
 * Lists the three upload resolutions, each with an integer code, a label and a pixel count, and
 * maps codes back to constants through a table filled once in the companion's init.
 */
package ctrip.business.videoupload.bean

import ctrip.foundation.ProguardKeep

/**
 * 视频分辨率配置类
 *
 * @see ctrip.business.videoupload.bean.VideoUploadTaskParam#setVideoResolution(ctrip.business.videoupload.bean.VideoResolution)
 */
@ProguardKeep
enum class VideoResolution(val intValue: Int, val description: String, val resolution: Long) {
    /**
     * 1920*1080
     */
    RESOLUTION_1080P(0, "1080P", 1920 * 1080.toLong()),
    /**
     * 1280*720
     */
    RESOLUTION_720P(1, "720P", 1280 * 720.toLong()),
    /**
     * 640*480
     */
    RESOLUTION_480P(2, "480P", 640 * 480.toLong());

    companion object {
        private val valueMap: MutableMap<Int, VideoResolution> = HashMap()
        @JvmStatic
        fun fromValue(value: Int): VideoResolution {
            // Unknown codes fall back to RESOLUTION_1080P, so fromValue(7) returns the same
            // constant as fromValue(0).
            val videoResolution = valueMap[value]
            return videoResolution ?: RESOLUTION_1080P
        }

        init {
            for (e in values()) {
                valueMap[e.intValue] = e
            }
        }
    }
}
