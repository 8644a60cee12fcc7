/*
 * Holds the options for one video upload task. The constructor is private, so instances come only
 * from Builder, whose setters write straight into one instance and return the builder for
 * chaining. Fields that are not set keep their defaults: compression on, no auth check, 1080P and
 * the default size cap.
 */
package ctrip.business.videoupload.bean

import ctrip.foundation.ProguardKeep

/**
 * 视频上传任务参数管理类
 */
@ProguardKeep
class VideoUploadTaskParam private constructor() {

    /**
     * 异步普通任务
     */
    @Deprecated("已废弃，传入无效")
    var syncStandardize = false

    /**
     * 无需压缩，原视频大小
     */
    var withoutCompress = false

    /**
     * 上传时是否需要携带AUTH Token
     */
    var withAuthCheck = false

    /**
     * 视频上传分辨率配置
     */
    var videoResolution = VideoResolution.RESOLUTION_1080P
    var auth: String? = null

    /**
     * 最大上传文件大小（单位：Bytes），默认为1024M
     */
    var maxUploadSize = DEFAULT_MAX_UPLOAD_SIZE

    class Builder {
        private val videoUploadTaskParam = VideoUploadTaskParam()
        /**
         * build returns this same object every time, so setter calls made on the builder after
         * build still change the params already returned.
         */
        fun build(): VideoUploadTaskParam {
            return videoUploadTaskParam
        }

        /**
         * 上传时是否需要携带AUTH Token（该字段单独控制上传参数是否需要传递AUTH CHECK），默认：false不携带
         */
        fun setWithAuthCheck(withAuthCheck: Boolean): Builder {
            videoUploadTaskParam.withAuthCheck = withAuthCheck
            return this
        }

        fun setAuth(auth: String?): Builder {
            videoUploadTaskParam.auth = auth
            return this
        }

        /**
         * @param withoutCompress 是否开启无损压缩，开启后视频上传只做转封装，不压缩视频，原视频大小
         */
        fun setWithoutCompress(withoutCompress: Boolean): Builder {
            videoUploadTaskParam.withoutCompress = withoutCompress
            return this
        }

        /**
         * 设置视频上传分辨率，默认：1080P
         */
        fun setVideoResolution(videoResolution: VideoResolution?): Builder {
            // A null resolution resets the field to 1080P instead of leaving it null.
            videoUploadTaskParam.videoResolution = videoResolution ?: VideoResolution.RESOLUTION_1080P
            return this
        }

        /**
         * 异步普通任务
         */
        fun setSyncStandardize(syncStandardize: Boolean): Builder {
            videoUploadTaskParam.syncStandardize = syncStandardize
            return this
        }

        /**
         * 最大上传文件大小（单位：Byte），默认为1024M
         */
        fun setMaxUploadSize(maxUploadSize: Long): Builder {
            // Any Long is stored as given; zero or negative values are not rejected here.
            videoUploadTaskParam.maxUploadSize = maxUploadSize
            return this
        }
    }

    companion object {
        /**
         * 1024 * 1024 * 1024 = 1073741824 bytes; the final Long factor makes the product a Long,
         * matching maxUploadSize.
         */
        const val DEFAULT_MAX_UPLOAD_SIZE = 1024 * 1024 * 1024L
    }
}
