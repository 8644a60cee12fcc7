/* Stand-in for Tencent LiteAV: the V2 live player; calls answer 0 on success or a negative error code. */
package com.tencent.live2;

import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Declares only part of the real player's calls.
 */
public interface V2TXLivePlayer {

    int setObserver(V2TXLivePlayerObserver observer);

    int setRenderView(TXCloudVideoView view);

    int setRenderView(TextureView view);

    int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation);

    int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode);

    int startPlay(String url);

    int stopPlay();

    int isPlaying();

    int pauseAudio();

    int resumeAudio();

    int setPlayoutVolume(int volume);

    int snapshot();

    int enableVolumeEvaluation(int intervalMs);
}
