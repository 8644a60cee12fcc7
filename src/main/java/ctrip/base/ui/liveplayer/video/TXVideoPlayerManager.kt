/*
 * Wraps a TXVodPlayer as the live room's playback controller. Playback commands go straight to the
 * SDK player. SDK play events come back through a listener registered in init, are mapped to
 * integer status codes, sent to every registered OnPlayerStatusChangeListener and stored in
 * currentPlayerState. The play URL is kept here and copied into whichever trace manager is
 * attached, and start, stop and network-statistics callbacks drive that trace manager. Background
 * and foreground transitions share recordPlayState: pausePlay(true) records whether playback was
 * running, and resumePlay(true) reads that record.
 */
package ctrip.base.ui.liveplayer.video

import android.content.Context
import android.os.Bundle

import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import ctrip.base.ui.liveplayer.LivePlayerController
import ctrip.base.ui.liveplayer.OnPlayerStatusChangeListener
import ctrip.base.ui.liveplayer.VideoStreamRateTraceManager

/**
 * 腾讯云视频直播直播间直播回播播放
 */
class TXVideoPlayerManager constructor(
    context: Context,
    videoView: TXCloudVideoView? = null
) : LivePlayerController {
    /**
     * @return 视频流播放当前时间
     */
    override fun getCurrentPlaybackTime(): Float? = videoPlayer.getCurrentPlaybackTime()
    /**
     * 接收播放器回调监听器列表
     */
    private val onPlayerStatusChangeListenerList: MutableList<OnPlayerStatusChangeListener> =
        ArrayList()
    /**
     * 接收视频流状态回调
     */
    private val videoPlayer: TXVodPlayer

    /**
     * 当前播放器状态
     */
    private var currentPlayerState = 0
    /**
     * 记录进入后台时的播放器状态，供回到前台时恢复播放使用
     */
    private var recordPlayState: Int? = null

    /**
     * 视频流播放地址
     */
    private var playUrl: String? = null

    /**
     * 视频流监控管理器
     *
     *
     * 埋点信息更新回调
     */
    private var traceManager: VideoStreamRateTraceManager? = null

    /**
     * Duplicates are not filtered, so a listener added twice receives each status change twice,
     * and one remove call drops only one of its entries.
     */
    override fun addOnPlayerStatusChangeListener(listener: OnPlayerStatusChangeListener) {
        onPlayerStatusChangeListenerList.add(listener)
    }
    override fun isPlaying(): Boolean = videoPlayer.isPlaying

    /**
     * Only a background pause updates recordPlayState, to 2 if the SDK reports playing and 4
     * otherwise; an ordinary pause leaves any earlier record unchanged.
     */
    override fun pausePlay(isEnterBackground: Boolean) {
        if (isEnterBackground) {
            recordPlayState = if (isPlaying()) 2 else 4
        }
        pausePlay()
    }

    override fun release() {
        // Stops the player, playing or paused, then destroys and clears the trace manager.
        stopPlay()
        if (null != traceManager) {
            traceManager!!.onDestroy()
        }
        traceManager = null
    }

    override fun removeOnPlayerStatusChangeListener(listener: OnPlayerStatusChangeListener) {
        onPlayerStatusChangeListenerList.remove(listener)
    }

    /**
     * A foreground resume calls resume only when the last background pause recorded 2, so a video
     * that was already paused before going to the background, or one with no record, stays paused;
     * any other resume always calls resume.
     */
    override fun resumePlay(isEnterForeground: Boolean) {
        if (isEnterForeground) {
            if (null != recordPlayState && recordPlayState == 2) {
                videoPlayer.resume()
            }
        } else {
            resumePlay()
        }
    }

    fun resumePlay() {
        videoPlayer.resume()
    }

    override fun setLoop(loop: Boolean) {
        videoPlayer.setLoop(loop)
    }

    override fun setMute(mute: Boolean) {
        videoPlayer.setMute(mute)
    }

    /**
     * Stores the URL without starting playback; setTraceManager also pushes the stored URL, so URL
     * and trace manager can be set in either order.
     */
    override fun setPlayUrl(playUrl: String?) {
        this.playUrl = playUrl
        if (null != traceManager) {
            traceManager!!.setPlayUrl(playUrl)
        }
    }

    /**
     * 此接口主要用于控制播放器逻辑
     *
     *
     * 一个播放器最多挂在一个视频渲染 View
     * TXVideoPlayerManager 不允许持有 TXCloudVideoView 视频渲染 View
     */
    fun setPlayerView(videoView: TXCloudVideoView? = null) {
        // init calls this with the constructor's videoView, which defaults to null.
        videoPlayer.setPlayerView(videoView)
    }

    override fun setRenderMode(mode: Int) {
        // Map controller render modes to the SDK's render mode values; other modes are ignored
        when (mode) {
            1 -> videoPlayer.setRenderMode(0)
            2 -> videoPlayer.setRenderMode(1)
        }
    }

    /**
     * Any previously attached trace manager is destroyed before the new one is stored, then the
     * new one receives the current playUrl so it matches what startPlay will use.
     */
    override fun setTraceManager(traceManager: VideoStreamRateTraceManager?) {
        if (null != this.traceManager) {
            this.traceManager!!.onDestroy()
        }
        this.traceManager = traceManager
        if (null != this.traceManager) {
            this.traceManager!!.setPlayUrl(playUrl)
        }
    }

    override fun startPlay() {
        val url = playUrl
        // A null, empty or whitespace-only URL returns before both the SDK call and startTrace, so
        // tracing starts only after the player was asked to play.
        if (url.isNullOrBlank()) {
            return
        }
        videoPlayer.startPlay(url)
        if (null != traceManager) {
            traceManager!!.startTrace()
        }
    }

    /**
     * Routes through setPlayUrl so an attached trace manager gets the new URL before playback
     * starts.
     */
    override fun startPlay(url: String?) {
        setPlayUrl(url)
        startPlay()
    }

    override fun stopPlay() {
        // The trace is stopped after the player, mirroring the order used in startPlay.
        videoPlayer.stopPlay(true)
        if (null != traceManager) {
            traceManager!!.stopTrace()
        }
    }

    fun pausePlay() {
        videoPlayer.pause()
    }

    init {
        videoPlayer = TXVodPlayer(context)
        videoPlayer.setVodListener(object : ITXVodPlayListener {
            override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle?) {
                // Translate SDK play event codes into player status codes for the listeners
                when (event) {
                    -2307, -2306, -2304, -2303, -2302, -2301 -> {
                        for (listener in onPlayerStatusChangeListenerList) {
                            listener.onPlayerStatusChange(-1)
                        }
                        currentPlayerState = -1
                    }
                    // Event 1 maps to status 4, the same value pausePlay(true) records when the
                    // player is not playing.
                    1 -> {
                        for (listener in onPlayerStatusChangeListenerList) {
                            listener.onPlayerStatusChange(4)
                        }
                        currentPlayerState = 4
                    }
                    2003 -> {
                        for (listener in onPlayerStatusChangeListenerList) {
                            listener.onPlayerStatusChange(1)
                        }
                        currentPlayerState = 1
                    }
                    2014 -> {
                        for (listener in onPlayerStatusChangeListenerList) {
                            listener.onPlayerStatusChange(2)
                        }
                        currentPlayerState = 2
                    }
                    2103, 2007 -> {
                        for (listener in onPlayerStatusChangeListenerList) {
                            listener.onPlayerStatusChange(3)
                        }
                        currentPlayerState = 3
                    }
                    2006 -> {
                        for (listener in onPlayerStatusChangeListenerList) {
                            listener.onPlayerStatusChange(5)
                        }
                        currentPlayerState = 5
                    }
                }
            }

            // Statistics are forwarded only when both a bundle and a trace manager are present;
            // otherwise the update is dropped.
            override fun onNetStatus(player: TXVodPlayer?, param: Bundle?) {
                if (null != param && null != traceManager) {
                    traceManager!!.onVodStatisticsUpdate(param)
                }
            }
        })
        // The config is built and applied once here, so every URL played by this manager uses the
        // same buffer limit of 15.
        val config = TXVodPlayConfig()
        config.setMaxBufferSize(15)
        videoPlayer.setConfig(config)
        setPlayerView(videoView)
    }
}
