/*
 * Stand-in for Tencent LiteAV's V2 live player. There is no streaming engine here: settings are
 * kept and answer 0, startPlay answers that playing is not supported (-4), and the player is never
 * playing.
 */
package com.tencent.live2.impl;

import android.content.Context;
import android.view.TextureView;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {

    public static final int V2TXLIVE_ERROR_NOT_SUPPORTED = -4;

    /**
     * Kept but never called, so a refused startPlay is reported only through its return value.
     */
    private V2TXLivePlayerObserver observer;
    private Object renderView;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public int setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
        return 0;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        return 0;
    }

    @Override
    public int setRenderView(TextureView view) {
        renderView = view;
        return 0;
    }

    @Override
    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        return 0;
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        return 0;
    }

    @Override
    public int startPlay(String url) {
        return V2TXLIVE_ERROR_NOT_SUPPORTED;
    }

    @Override
    public int stopPlay() {
        return 0;
    }

    /**
     * Always 0, meaning not playing; the real player answers 1 while a stream plays.
     */
    @Override
    public int isPlaying() {
        return 0;
    }

    @Override
    public int pauseAudio() {
        return 0;
    }

    @Override
    public int resumeAudio() {
        return 0;
    }

    @Override
    public int setPlayoutVolume(int volume) {
        return 0;
    }

    @Override
    public int snapshot() {
        return V2TXLIVE_ERROR_NOT_SUPPORTED;
    }

    @Override
    public int enableVolumeEvaluation(int intervalMs) {
        return 0;
    }
}
