/*
 * Adapts the app's ICTMediaEditor contract to the Tencent UGC video editor by copying each CT
 * parameter object field by field into the matching TX type and handing it to one shared
 * TXVideoEditer. setVideoPath creates that editer lazily and clear releases it, so setVideoPath
 * must run before every other call except clear. The remaining calls go through checkEditorReady
 * and throw a RuntimeException while no editer exists. startEditor chains the whole flow: the
 * path, every effect setter, the listener and generation, while the preview and thumbnail methods
 * act on the same editer.
 */
package ctrip.base.component.editor.tx

import android.graphics.Bitmap

import com.tencent.ugc.TXUGCBase
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditConstants.TXAnimatedPaster
import com.tencent.ugc.TXVideoEditConstants.TXGenerateResult
import com.tencent.ugc.TXVideoEditConstants.TXPaster
import com.tencent.ugc.TXVideoEditConstants.TXPreviewParam
import com.tencent.ugc.TXVideoEditConstants.TXRect
import com.tencent.ugc.TXVideoEditConstants.TXRepeat
import com.tencent.ugc.TXVideoEditConstants.TXSpeed
import com.tencent.ugc.TXVideoEditConstants.TXSubtitle
import com.tencent.ugc.TXVideoEditer

import ctrip.base.component.editor.ICTMediaEditor
import ctrip.base.component.editor.param.CTAnimatedPasterParam
import ctrip.base.component.editor.param.CTCombineFilterParam
import ctrip.base.component.editor.param.CTCutTimeParam
import ctrip.base.component.editor.param.CTEffectParam
import ctrip.base.component.editor.param.CTFilterParam
import ctrip.base.component.editor.param.CTMediaEditorParam
import ctrip.base.component.editor.param.CTPasterParam
import ctrip.base.component.editor.param.CTPreviewParam
import ctrip.base.component.editor.param.CTRect
import ctrip.base.component.editor.param.CTRepeatParam
import ctrip.base.component.editor.param.CTSpeedParam
import ctrip.base.component.editor.param.CTSubtitleParam
import ctrip.base.component.editor.param.CTTailWaterMarkParam
import ctrip.base.component.editor.param.CTVideoResolution
import ctrip.base.component.editor.param.CTWaterMarkParam
import ctrip.foundation.FoundationContextHolder

/**
 * Callers share the instance returned by getInstance, but the constructor is public, and every
 * instance registers the SDK licence when it is built.
 */
class TXMediaEditor : ICTMediaEditor {
    companion object {
        @JvmStatic
        fun getInstance():TXMediaEditor{
            return  Holder.editor
        }
    }

    /**
     * Holding the instance in a nested object delays construction, and so the licence call, until
     * getInstance is first used; JVM class initialisation creates it once.
     */
    private object Holder {
        val editor = TXMediaEditor()
    }


    /**
     * Runs at construction, so the licence is set before setVideoPath can create an editer on this
     * instance.
     */
    init {
        //baseSDK初始化
        TXUGCBase.getInstance().setLicence(FoundationContextHolder.getApplication(), TXMobileConfigManager.getTXUgdSDKLicenseUrl(), TXMobileConfigManager.getTXUgdSDKLicenseKey())
    }

    /**
     * Volatile so that the unlocked first null check in setVideoPath sees an editer published by
     * another thread; null means not ready.
     */
    @Volatile
    private var editer: TXVideoEditer? = null

    /**
     * Guards every operation that needs an editer; only setVideoPath creates one, and clear resets
     * it to null.
     */
    private fun checkEditorReady() {
        if (editer == null) {
            throw RuntimeException("Must setPath() first!")
        }
    }

    /**
     * After this, every guarded call throws until setVideoPath runs again and builds a new editer.
     */
    override fun clear() {
        editer?.release()
        editer = null
    }

    override fun generateVideo(ctVideoResolution: CTVideoResolution, dstPath: String, videoGenerateListener: ICTMediaEditor.IVideoGenerateListener?) {
        checkEditorReady()
        // The listener is registered before generateVideo starts, so progress and completion reach
        // the caller.
        editer?.setVideoGenerateListener(object : TXVideoEditer.TXVideoGenerateListener {
            override fun onGenerateComplete(result: TXVideoEditConstants.TXGenerateResult?) {
                // A null result is reported as code -1 with a null message.
                videoGenerateListener?.onGenerateComplete(result?.retCode ?: -1, result?.descMsg)
            }

            override fun onGenerateProgress(progress: Float) {
                videoGenerateListener?.onGenerateProgress(progress)
            }

        })
        editer?.generateVideo(ctVideoResolution.value, dstPath)
    }

    override fun getThumbnail(count: Int, width: Int, height: Int, fast: Boolean, thumbnailListener: ICTMediaEditor.IThumbnailListener) {
        checkEditorReady()
        // Count, size and the fast flag go to the SDK unchanged; each callback's index, number and
        // bitmap are forwarded as they arrive.
        editer?.getThumbnail(count, width, height, fast, object : TXVideoEditer.TXThumbnailListener {
            override fun onThumbnail(i: Int, l: Long, bitmap: Bitmap) {
                thumbnailListener.onThumbnail(i, l, bitmap)
            }

        })
    }

    override fun initPreview(ctPreviewParam: CTPreviewParam?) {
        checkEditorReady()
        // A null param makes no editer call; otherwise view and render mode are copied into a new
        // TXPreviewParam.
        ctPreviewParam?.apply {
            val param = TXPreviewParam()
            param.videoView = videoView
            param.renderMode = renderMode.value
            editer?.initWithPreview(param)
        }
    }

    override fun previewAtTime(timeMs: Long) {
        checkEditorReady()
        editer?.previewAtTime(timeMs)
    }

    override fun previewPausePlay() {
        checkEditorReady()
        editer?.pausePlay()
    }

    override fun previewResumePlay() {
        checkEditorReady()
        editer?.resumePlay()
    }

    override fun previewStopPlay() {
        checkEditorReady()
        editer?.stopPlay()
    }

    override fun processVideo(videoProcessListener: ICTMediaEditor.IVideoProcessListener?) {
        checkEditorReady()
        editer?.setVideoProcessListener(object : TXVideoEditer.TXVideoProcessListener{
            override fun onProcessComplete(result: TXGenerateResult?) {
                // Same adapter as generateVideo but on the process listener; a null result again
                // becomes -1.
                videoProcessListener?.onProcessComplete(result?.retCode ?: -1, result?.descMsg)
            }

            override fun onProcessProgress(progress: Float) {
                videoProcessListener?.onProcessProgress(progress)
            }

        })
        editer?.processVideo()
    }

    override fun setAnimatedPasterList(ctAnimatedPasterParamList: List<CTAnimatedPasterParam>?) {
        checkEditorReady()
        // The whole list is rebuilt on each call, and a null input still sends an empty list to
        // the editer rather than skipping the call.
        val list = mutableListOf<TXAnimatedPaster>()
         ctAnimatedPasterParamList?.forEach {
             val paster = TXAnimatedPaster()
             paster.animatedPasterPathFolder = it.animatedPasterPathFolder
             paster.startTime = it.startTime
             paster.endTime = it.endTime
             paster.rotation = it.rotation
             paster.frame = it.frame.convertToTx()
             list.add(paster)
         }
        editer?.setAnimatedPasterList(list)
    }

    override fun setCombineFilter(ctCombineFilterParam: CTCombineFilterParam?) {
        checkEditorReady()
        ctCombineFilterParam?.apply {
            // Both filter bitmaps and strengths plus leftRatio go to the five-argument setFilter;
            // a null param makes no call.
            editer?.setFilter(leftFilterParam.filterBitmap, leftFilterParam.strength, rightFilterParam.filterBitmap, rightFilterParam.strength, leftRatio)
        }
    }

    override fun setCutTimeParam(ctCutTimeParam: CTCutTimeParam?) {
        checkEditorReady()
        ctCutTimeParam?.apply {
            // The times go straight to setCutFromTime with no range check here.
            editer?.setCutFromTime(startTime, endTime)
        }
    }

    override fun setEffects(ctEffectParamList: List<CTEffectParam>?) {
        checkEditorReady()
        // Entries are applied in list order, one startEffect at startTime and one stopEffect at
        // endTime each; a null list makes no call.
        ctEffectParamList?.forEach {
            editer?.startEffect(it.effectType, it.startTime)
            editer?.stopEffect(it.effectType, it.endTime)
        }
    }

    override fun setFilter(ctFilterParam: CTFilterParam?) {
        checkEditorReady()
        ctFilterParam?.apply {
            editer?.setFilter(filterBitmap)
            // Strength goes through setSpecialRatio, the same call setFilterStrength uses.
            editer?.setSpecialRatio(strength)
        }?:let {
            // With no param the filter is set to null, so startEditor clears an earlier filter
            // whenever its param has none.
            editer?.setFilter(null)
        }
    }

    override fun setFilterStrength(filterStrength: Float) {
        checkEditorReady()
        editer?.setSpecialRatio(filterStrength)
    }

    override fun setPasterList(ctPasterParamList: List<CTPasterParam>?) {
        checkEditorReady()
        val list = mutableListOf<TXPaster>()
        // Each paster gets its own converted frame; a null list sends an empty list.
        ctPasterParamList?.forEach {
            val paster = TXPaster()
            paster.pasterImage = it.pasterImage
            paster.startTime = it.startTime
            paster.endTime = it.endTime
            paster.frame = it.frame.convertToTx()
            list.add(paster)
        }
        editer?.setPasterList(list)
    }

    override fun setRepeatPlay(ctRepeatParam: CTRepeatParam?) {
        checkEditorReady()
        // Builds a one-entry list for the given span with a fixed repeat count of 3; unlike the
        // list setters, a null param makes no call.
        ctRepeatParam?.apply {
            val list = mutableListOf<TXRepeat>()
            val repeat = TXRepeat()
            repeat.startTime = startTime
            repeat.endTime = endTime
            repeat.repeatTimes = 3
            list.add(repeat)
            editer?.setRepeatPlay(list)
        }
    }

    override fun setSpeedList(ctSpeedParamList: List<CTSpeedParam>?) {
        checkEditorReady()
        val list = mutableListOf<TXSpeed>()
        ctSpeedParamList?.forEach {
            val speed = TXSpeed()
            // The speed level is passed as the enum's value.
            speed.speedLevel = it.ctSpeedLevel.value
            speed.startTime = it.startTime
            speed.endTime = it.endTime
            list.add(speed)
        }

        editer?.setSpeedList(list)
    }

    override fun setSubtitleList(ctSubtitleParamList: List<CTSubtitleParam>?) {
        checkEditorReady()
        val list = mutableListOf<TXSubtitle>()
        // Same pattern as the paster lists: one TXSubtitle per entry, and a null list yields an
        // empty one.
        ctSubtitleParamList?.forEach {
            val subtitle = TXSubtitle()
            subtitle.titleImage = it.titleImage
            subtitle.startTime = it.startTime
            subtitle.endTime = it.endTime
            subtitle.frame = it.frame.convertToTx()
            list.add(subtitle)
        }
        editer?.setSubtitleList(list)
    }

    override fun setTailWaterMark(ctTailWaterMarkParam: CTTailWaterMarkParam?) {
        checkEditorReady()
        ctTailWaterMarkParam?.apply {
            // Bitmap, converted rect and duration go to setTailWaterMark; a null param makes no
            // call.
            editer?.setTailWaterMark(bitmap, rect.convertToTx(), duration)
        }
    }

    override fun setVideoBitrate(videoBitrate: Int?) {
        checkEditorReady()
        // A null bitrate makes no call; inside apply, this is the Int itself.
        videoBitrate?.apply {
            editer?.setVideoBitrate(this)
        }
    }

    /**
     * The one method that creates the editer, so it skips checkEditorReady.
     */
    override fun setVideoPath(srcPath: String) {
        // 双重检查创建editor
        if (editer == null) {
            // The lock and the second check stop two threads that both saw null from each building
            // an editer.
            synchronized(this@TXMediaEditor) {
                if (editer == null) {
                    editer = TXVideoEditer(FoundationContextHolder.getApplication())
                }
            }
        }
        // An existing editer is reused; this method resets none of the settings made by earlier
        // calls.
        editer?.setVideoPath(srcPath)
    }

    override fun setWaterMark(ctWaterMarkParam: CTWaterMarkParam?) {
        checkEditorReady()
        ctWaterMarkParam?.apply {
            editer?.setWaterMark(bitmap, rect.convertToTx())
        }
    }

    /**
     * Runs the full edit in one call; since setVideoPath has just ensured an editer, the guarded
     * setters that follow pass their check.
     */
    override fun startEditor(srcPath: String, dstPath: String, ctVideoResolution: CTVideoResolution, ctMediaEditorParam: CTMediaEditorParam?, videoGenerateListener: ICTMediaEditor.IVideoGenerateListener?) {
        setVideoPath(srcPath)
        ctMediaEditorParam?.apply {
            // setFilter runs before setCombineFilter, so when both are given, the combined
            // filter's setFilter call is the last one made.
            setFilter(ctFilterParam)
            setCombineFilter(ctCombineFilterParam)
            setWaterMark(ctWaterMarkParam)
            setTailWaterMark(ctTailWaterMarkParam)
            setVideoBitrate(videoBitrate)
            setCutTimeParam(ctCutTimeParam)
            setEffects(ctEffectParamList)
            setSpeedList(ctSpeedParamList)
            setRepeatPlay(ctRepeatParam)
            setPasterList(ctPasterParamList)
            setAnimatedPasterList(ctAnimatedPasterParamList)
            setSubtitleList(ctSubtitleParamList)
        }
        // Same listener adapter as generateVideo, set here directly because the editer is already
        // known to exist.
        editer?.setVideoGenerateListener(object : TXVideoEditer.TXVideoGenerateListener {
            override fun onGenerateComplete(result: TXVideoEditConstants.TXGenerateResult?) {
                videoGenerateListener?.onGenerateComplete(result?.retCode ?: -1, result?.descMsg)
            }

            override fun onGenerateProgress(progress: Float) {
                videoGenerateListener?.onGenerateProgress(progress)
            }

        })
        editer?.generateVideo(ctVideoResolution.value, dstPath)
    }

    override fun startPlayFromTime(startTime: Long, endTime: Long) {
        checkEditorReady()
        // Both times are passed through unchanged to the editer's play call.
        editer?.startPlayFromTime(startTime, endTime)
    }

    override fun getThumbnail(timeList: List<Long>, width: Int, height: Int, fast: Boolean, thumbnailListener: ICTMediaEditor.IThumbnailListener) {
        checkEditorReady()
        // Takes explicit times instead of a count and delivers results through the same adapter as
        // the other overload.
        editer?.getThumbnail(timeList, width, height, false, object : TXVideoEditer.TXThumbnailListener {
            override fun onThumbnail(i: Int, l: Long, bitmap: Bitmap) {
                thumbnailListener.onThumbnail(i, l, bitmap)
            }

        })
    }
}

/**
 * ctRect转txRect
 */
fun CTRect.convertToTx(): TXRect {
    // Each call allocates a new TXRect, so pasters and watermarks never share one rect object; x,
    // y and width are copied from the CTRect.
    val rect = TXRect()
    rect.x = x
    rect.y = y
    rect.width = width
    return rect
}
