/*
 * Runs a V2TXLivePlayer behind LivePlayerController and turns its SDK callbacks into
 * OnPlayerStatusChangeListener states. Control calls pass SDK return codes through errorCallback,
 * which reports any nonzero code as PLAYER_STATE_ERROR on the UI thread. After a successful start,
 * a main-thread Handler re-runs startPlay every 3000 ms until the observer sees Playing, which
 * cancels the retry. The listener list, the firstFrame flag, the pending retry Runnable and an
 * optional trace manager are shared across these paths, and the trace manager is kept in step with
 * the URL and with start and stop.
 */
package ctrip.base.ui.liveplayer.live

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.TextureView

import androidx.annotation.IntRange

import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.tencent.rtmp.ui.TXCloudVideoView

import ctrip.base.ui.liveplayer.LivePlayerController
import ctrip.base.ui.liveplayer.OnPlayerStatusChangeListener
import ctrip.base.ui.liveplayer.VideoStreamRateTraceManager
import ctrip.foundation.util.threadUtils.ThreadUtils

class TXLivePlayerManager(
    context: Context,
    videoView: TXCloudVideoView? = null
) : LivePlayerController {

    private val livePlayer: V2TXLivePlayer = V2TXLivePlayerImpl(context)
    private var playUrl: String? = null
    private val onPlayerStatusChangeListenerList = mutableListOf<OnPlayerStatusChangeListener>()
    /**
     * Stays true until a Playing status is seen for the current URL; setPlayUrl sets it back to
     * true only when the URL actually changes.
     */
    private var firstFrame = true
    /**
     * Bound to the main looper, so retries run on the UI thread; stopPlay and a remote stop clear
     * everything queued on it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set once a retry has been scheduled and cleared only when Playing arrives; release and
     * resumePlay read it to tell whether a start is still pending.
     */
    private var retryPlayRunable: Runnable? = null
    private var traceManager: VideoStreamRateTraceManager? = null

    init {
        videoView?.let {
            livePlayer.setRenderView(it)
        }

        // The observer maps SDK play status and reason into listener states and drops warnings.
        livePlayer.setObserver(object : V2TXLivePlayerObserver() {
            override fun onError(
                v2TXLivePlayer: V2TXLivePlayer,
                errorCode: Int,
                msg: String?,
                extraInfo: Bundle?
            ) {
                onError(errorCode, msg, extraInfo)
            }

            override fun onWarning(
                v2TXLivePlayer: V2TXLivePlayer,
                errorCode: Int,
                msg: String?,
                extraInfo: Bundle?
            ) {
            }

            override fun onVideoPlayStatusUpdate(
                v2TXLivePlayer: V2TXLivePlayer,
                status: V2TXLiveDef.V2TXLivePlayStatus,
                reason: V2TXLiveDef.V2TXLiveStatusChangeReason?,
                extraInfo: Bundle?
            ) {
                // Each listener gets the state chosen from the status, and Stopped only yields a
                // state for a local or a remote stop reason; other statuses produce nothing.
                onPlayerStatusChangeListenerList.forEach {
                    when (status) {
                        V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusLoading -> {
                            it.onPlayerStatusChange(OnPlayerStatusChangeListener.PLAYER_STATE_LOADING)
                        }
                        V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusPlaying -> {
                            if (firstFrame) {
                                it.onPlayerStatusChange(OnPlayerStatusChangeListener.PLAYER_STATE_FIRST_FRAME)
                                firstFrame = false
                            } else {
                                it.onPlayerStatusChange(OnPlayerStatusChangeListener.PLAYER_STATE_PLAYING)
                            }

                            // Playing means the start succeeded, so the queued retry is cancelled
                            // and the Runnable cleared, which lets resumePlay call startPlay
                            // directly next time.
                            retryPlayRunable?.let {
                                handler.removeCallbacks(it)
                                retryPlayRunable = null
                            }
                        }
                        V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusStopped -> {
                            when (reason) {
                                V2TXLiveDef.V2TXLiveStatusChangeReason.V2TXLiveStatusChangeReasonLocalStopped -> {
                                    it.onPlayerStatusChange(OnPlayerStatusChangeListener.PLAYER_STATE_STOP)
                                }
                                V2TXLiveDef.V2TXLiveStatusChangeReason.V2TXLiveStatusChangeReasonRemoteStopped -> {
                                    it.onPlayerStatusChange(OnPlayerStatusChangeListener.PLAYER_STATE_END)
                                    // A remote stop ends the stream, so all queued retries are
                                    // dropped, but the Runnable itself stays set.
                                    handler.removeCallbacksAndMessages(null)
                                }
                                else -> {}
                            }
                        }
                        else -> {}
                    }
                }
            }

            override fun onStatisticsUpdate(
                v2TXLivePlayer: V2TXLivePlayer?,
                statistics: V2TXLiveDef.V2TXLivePlayerStatistics?
            ) {
                statistics?.let {
                    traceManager?.onLiveStatisticsUpdate(it)
                }
            }
        })
    }

    /**
     * Zero means success and is ignored; any other code, for example -6, is posted to the UI
     * thread and reported together with its text from getErrorMsg.
     */
    private fun errorCallback(b: Int) {
        if (b != 0) {
            ThreadUtils.runOnUiThread(Runnable { onError(b, getErrorMsg(b), null) })
        }
    }

    /**
     * Codes -2 through -7 each have a fixed message; any other code, including -1, gets the
     * generic fallback text.
     */
    private fun getErrorMsg(errorCode: Int): String {
        val errorMsg: String
        errorMsg = when (errorCode) {
            -2 -> "\u8c03\u7528 API \u65f6\uff0c\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5"
            -3 -> "API \u8c03\u7528\u88ab\u62d2\u7edd"
            -4 -> "\u5f53\u524d API \u4e0d\u652f\u6301\u8c03\u7528"
            -5 -> "license \u4e0d\u5408\u6cd5\uff0c\u8c03\u7528\u5931\u8d25"
            -6 -> "\u8bf7\u6c42\u8d85\u65f6"
            -7 -> "\u670d\u52a1\u5668\u8fdb\u7a0b\u5931\u8d25"
            else -> "\u6682\u672a\u5f52\u7c7b\u7684\u901a\u7528\u9519\u8bef"
        }
        return errorMsg
    }

    /**
     * Broadcasts PLAYER_STATE_ERROR to every listener; the code, message and extras are not among
     * what listeners receive.
     */
    private fun onError(errorCode: Int, msg: String?, extraInfo: Bundle?) {
        onPlayerStatusChangeListenerList.forEach {
            it.onPlayerStatusChange(OnPlayerStatusChangeListener.PLAYER_STATE_ERROR)
        }
    }

    /**
     * Mode 1 selects fill and mode 2 selects fit; any other value leaves the fill mode unchanged
     * and reports nothing.
     */
    override fun setRenderMode(mode: Int) {
        when (mode) {
            1 -> {
                errorCallback(livePlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill))
            }
            2 -> {
                errorCallback(livePlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit))
            }
        }
    }

    /**
     * Does nothing when no URL is set. On a zero return, a retry is queued 3000 ms out, so a start
     * at t=0 repeats at 3000 and 6000 until Playing cancels it; a nonzero return skips the retry
     * and tracing and is reported.
     */
    override fun startPlay() {
        playUrl?.let {
            val ret = livePlayer.startPlay(it)
            if (ret == 0) {
                retryPlay()
                traceManager?.startTrace()
            }
            errorCallback(ret)
        }
    }

    override fun startPlay(url: String?) {
        setPlayUrl(url)
        startPlay()
    }

    /**
     * Stops the SDK player rather than pausing it, and removes the queued retry while keeping the
     * Runnable, so resumePlay takes the retry path.
     */
    override fun pausePlay(isEnterBackground: Boolean) {
        retryPlayRunable?.let { handler.removeCallbacks(it) }
        errorCallback(livePlayer.stopPlay())
    }

    override fun resumePlay(isEnterForeground: Boolean) {
        // With no retry pending, a fresh start is made at once; otherwise the retry is queued
        // again and the next start happens 3000 ms later.
        if (retryPlayRunable == null) {
            startPlay()
        } else {
            retryPlay()
        }
    }

    override fun stopPlay() {
        errorCallback(livePlayer.stopPlay())
        traceManager?.stopTrace()
        handler.removeCallbacksAndMessages(null)
    }

    override fun isPlaying(): Boolean {
        // The SDK reports playing as the integer 1; any other value counts as not playing.
        return livePlayer.isPlaying() == 1
    }

    override fun release() {
        // Stops playback when it is running or when a retry Runnable is still set, then destroys
        // and detaches the trace manager.
        if (isPlaying() || retryPlayRunable != null) {
            stopPlay()
        }
        traceManager?.onDestroy()
        traceManager = null
    }

    override fun addOnPlayerStatusChangeListener(listener: OnPlayerStatusChangeListener) {
        onPlayerStatusChangeListenerList.add(listener)
    }

    override fun removeOnPlayerStatusChangeListener(listener: OnPlayerStatusChangeListener) {
        onPlayerStatusChangeListenerList.remove(listener)
    }

    override fun setLoop(loop: Boolean) {

    }

    /**
     * The previous trace manager is destroyed before the new one replaces it, and the new one
     * receives the current URL; passing null only detaches.
     */
    override fun setTraceManager(traceManager: VideoStreamRateTraceManager?) {
        this.traceManager?.onDestroy()
        this.traceManager = traceManager
        this.traceManager?.setPlayUrl(playUrl)
    }

    override fun setMute(mute: Boolean) {
        if (mute) {
            errorCallback(livePlayer.pauseAudio())
        } else {
            errorCallback(livePlayer.resumeAudio())
        }
    }

    override fun setPlayUrl(playUrl: String?) {
        // The URL is compared before assignment, so setting the same URL again keeps firstFrame,
        // and a later Playing is then reported as PLAYER_STATE_PLAYING.
        if (playUrl != this.playUrl) firstFrame = true
        this.playUrl = playUrl
        traceManager?.setPlayUrl(playUrl)
    }

    /**
     * 启动播放后每 3 秒重试一次，直到开始播放
     */
    private fun retryPlay() {
        // The Runnable is created once and reused, so removeCallbacks with the stored reference
        // can cancel it later.
        if (retryPlayRunable == null) {
            retryPlayRunable = Runnable { startPlay() }
        }
        // Each call queues one more run, so two calls before it fires queue two starts.
        retryPlayRunable?.let { handler.postDelayed(it, 3000) }
    }

    /**
     * 设置图像渲染控件
     *
     * @param videoView 渲染控件
     */
    fun setRenderView(videoView: TXCloudVideoView) {
        livePlayer.setRenderView(videoView)
    }

    /**
     * 设置 TextureView 承载流画面
     *
     * @param videoView 渲染控件
     */
    fun setRenderView(videoView: TextureView) {
        livePlayer.setRenderView(videoView)
    }

    /**
     * 设置 view 画面的渲染角度
     *
     * @param rotation 画面的方向
     */
    fun setRenderRotation(rotation: V2TXLiveDef.V2TXLiveRotation?) {
        errorCallback(livePlayer.setRenderRotation(rotation))
    }

    /**
     * 设置播放音量
     *
     * @param volume 音量大小，取值范围 0 - 100
     */
    fun setPlayoutVolume(@IntRange(from = 0, to = 100) volume: Int) {
        errorCallback(livePlayer.setPlayoutVolume(volume))
    }

    /**
     * 截屏
     *
     */

    fun snapshot() {
        errorCallback(livePlayer.snapshot())
    }

    /**
     * 启动播放音量大小评估回调
     *
     * @param intervalMs 提示间隔，单位是ms
     */
    fun enableVolumeEvaluation(intervalMs: Int) {
        errorCallback(livePlayer.enableVolumeEvaluation(intervalMs))
    }

    /**
     * Delegates to the interface default, so this always returns null.
     */
    override fun getCurrentPlaybackTime(): Float? {
        return super.getCurrentPlaybackTime()
    }

}
