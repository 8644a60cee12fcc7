/*
 * Stand-in for Tencent LiteAV's on-demand player. There is no LiteAV engine here: the player keeps
 * its settings and state, and startPlay answers that playing is not supported (-4) and raises the
 * SDK's "play failed" event (-2301) to its listener.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {

    public static final int ERR_NOT_SUPPORTED = -4;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private ITXVodPlayListener listener;
    /**
     * Kept only: nothing here reads these settings, so none of them changes any playback.
     */
    private TXVodPlayConfig config;
    private TXCloudVideoView playerView;
    private int renderMode;
    private boolean loop;
    private boolean mute;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int startPlay(String url) {
        if (listener != null) {
            Bundle param = new Bundle();
            param.putString("EVT_MSG", "no LiteAV engine to play " + url);
            // Called at once, on the caller's thread, before startPlay returns -4; the real player
            // raises its events later, as playing goes on.
            listener.onPlayEvent(this, PLAY_ERR_NET_DISCONNECT, param);
        }
        return ERR_NOT_SUPPORTED;
    }

    public int stopPlay(boolean clearLastFrame) {
        return 0;
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isPlaying() {
        return false;
    }

    /** Seconds played so far; nothing is ever played here. */
    public float getCurrentPlaybackTime() {
        return 0f;
    }
}
