/*
 * Declares the contract of a video editor. It has setters for source, effects, watermarks,
 * subtitles, pasters, trimming, speed and filters, along with preview controls, thumbnail
 * extraction, per-frame processing and output generation. Listener interfaces carry the results
 * back. Most setters take nullable parameters, so null is a legal argument at the interface level.
 * Completion is reported as an integer code with an optional message, and the meaning of the codes
 * is left to the implementation.
 */
package ctrip.base.component.editor

import android.graphics.Bitmap
import ctrip.base.component.editor.param.CTAnimatedPasterParam
import ctrip.base.component.editor.param.CTCombineFilterParam
import ctrip.base.component.editor.param.CTCutTimeParam
import ctrip.base.component.editor.param.CTEffectParam
import ctrip.base.component.editor.param.CTFilterParam
import ctrip.base.component.editor.param.CTMediaEditorParam
import ctrip.base.component.editor.param.CTPasterParam
import ctrip.base.component.editor.param.CTPreviewParam
import ctrip.base.component.editor.param.CTRepeatParam
import ctrip.base.component.editor.param.CTSpeedParam
import ctrip.base.component.editor.param.CTSubtitleParam
import ctrip.base.component.editor.param.CTTailWaterMarkParam
import ctrip.base.component.editor.param.CTVideoResolution
import ctrip.base.component.editor.param.CTWaterMarkParam

interface ICTMediaEditor {

    /**
     * 设置视频路径
     */
    fun setVideoPath(srcPath: String)

    /**
     * 设置循环播放
     * */
    fun setRepeatPlay(ctRepeatParam:CTRepeatParam?)


    /**
     * 初始化预览播放器
     * */
    fun initPreview(ctPreviewParam: CTPreviewParam?)

    /**
     * 预览时跳转至指定时刻
     * */
    fun previewAtTime(timeMs: Long)

    /**
     * 预览播放各种类型的特效
     * */
    fun setEffects(ctEffectParamList: List<CTEffectParam>?)


    /**
     * 设置水印
     * */
    fun setWaterMark(ctWaterMarkParam: CTWaterMarkParam?)

    /**
     * Subtitles, pasters and animated pasters are each passed as one nullable list rather than
     * item by item.
     */
    fun setSubtitleList(ctSubtitleParamList: List<CTSubtitleParam>?)


    /**
     * 设置贴纸
     * */
    fun setPasterList(ctPasterParamList: List<CTPasterParam>?)

    fun setAnimatedPasterList(ctAnimatedPasterParamList: List<CTAnimatedPasterParam>?)

    /**
     * 设置片尾水印
     * */
    fun setTailWaterMark(ctTailWaterMarkParam: CTTailWaterMarkParam?)

    /**
     * 设置裁剪时间、旋转角度、裁剪区域参数
     * */
    fun setCutTimeParam(ctCutTimeParam: CTCutTimeParam?)

    /**
     *
     * 视频变速
     * */
    fun setSpeedList(ctSpeedParamList: List<CTSpeedParam>?)

    /**
     * 设置视频滤镜效果
     * */
    fun setFilter(ctFilterParam: CTFilterParam?)
    /**
     * 设置视频滤镜强度
     * */
    fun setFilterStrength(filterStrength: Float)
    /**
     *  设置组合滤镜
     * */

    fun setCombineFilter(ctCombineFilterParam: CTCombineFilterParam?)

    /**
     *  * 设置预览时，以某一时刻开始播放
     * * @param startTime
     * * @param endTime 预览播放的结束时间
     */
    fun startPlayFromTime(startTime: Long, endTime: Long)

    fun previewPausePlay()
    fun previewResumePlay()
    fun previewStopPlay()

    /**
     * 视频缩略图获取
     */
    fun getThumbnail(count: Int, width: Int, height: Int, fast: Boolean = false, thumbnailListener: IThumbnailListener)

    /**
     * As in the count-based overload, fast defaults to false but comes before the listener, so
     * Kotlin callers that omit it must name the thumbnailListener argument. Implementations
     * inherit this default and cannot redeclare it.
     */
    fun getThumbnail(timeList:List<Long>, width:Int,height:Int,fast: Boolean = false, thumbnailListener: IThumbnailListener)
    /**
     * Nullable, so the bitrate may be left unspecified; the contract does not say what null
     * selects.
     */
    fun setVideoBitrate(videoBitrate:Int?)
    /**
     * 视频逐帧处理模块
     */
    fun processVideo(videoProcessListener: IVideoProcessListener?)

    /**
     * 开始视频编辑
     */
    fun startEditor(
            srcPath: String,
            dstPath: String,
            ctVideoResolution: CTVideoResolution,
        ctMediaEditorParam:CTMediaEditorParam?,
            videoGenerateListener: IVideoGenerateListener?
    )

    /**
     * 生成视频文件
     */
    fun generateVideo(ctVideoResolution: CTVideoResolution, dstPath: String, videoGenerateListener: IVideoGenerateListener?)

    fun clear()


    /**
     * Receives output from startEditor and generateVideo, which both accept it as nullable.
     */
    interface IVideoGenerateListener {
        /**
         * 视频编辑进度通知
         */
        fun onGenerateProgress(process: Float)

        /**
         * 视频编辑结果回调通知
         */
        fun onGenerateComplete(retCode: Int, descMsg: String?)
    }

    /**
     * Same shape as IVideoGenerateListener, reporting processVideo progress as a Float and
     * completion as a code with an optional message.
     */
    interface IVideoProcessListener{
        fun onProcessProgress(process:Float)
        fun onProcessComplete(retCode: Int, descMsg: String?)
    }

    /**
     * Unlike the other listeners, this one reports progress as an Int, and its finish callback
     * carries no code or message.
     */
    interface ICTVideoPreviewListener{
        fun onPreviewProgress(process: Int)

        /**
         * 视频预览模块回调通知
         */
        fun onPreviewFinished()
    }

    /**
     * Each thumbnail arrives with its index and its time in milliseconds, and the signature
     * declares the bitmap non-null.
     */
    interface IThumbnailListener{
        fun onThumbnail(index:Int,timeMs:Long,bitmap: Bitmap)
    }

}
