/*
 * Declares the playback contract callers use: set a URL, start, pause, resume and stop, plus
 * listener, mute, loop and trace hooks. The listener, loop and trace methods do nothing by
 * default, and getCurrentPlaybackTime returns null by default.
 */
package ctrip.base.ui.liveplayer

interface LivePlayerController {
    fun setRenderMode(mode: Int)

    fun startPlay()

    fun pausePlay(isEnterBackground: Boolean)

    fun resumePlay(isEnterForeground: Boolean)

    fun stopPlay()

    fun isPlaying(): Boolean

    fun release()

    fun addOnPlayerStatusChangeListener(listener: OnPlayerStatusChangeListener) {}

    fun removeOnPlayerStatusChangeListener(listener: OnPlayerStatusChangeListener) {}

    fun setMute(mute: Boolean)

    fun setTraceManager(traceManager: VideoStreamRateTraceManager?) {}

    fun setPlayUrl(playUrl: String?)

    fun setLoop(loop: Boolean) {}

    fun startPlay(url: String?)

    fun getCurrentPlaybackTime(): Float? {
        return null
    }
}
