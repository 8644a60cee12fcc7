/*
 * Callbacks a caller receives as audio downloads, then starts, finishes or stops playing.
 */
package com.ctrip.implus.kit.listener;

/**
 * 音频组件播放和加载回调
 */
public interface AudioPlayAndLoadCallback {

    void onDownloadStarted();

    void onDownloadComplete(boolean isSuccess, String result);

    void onAudioStarted();

    void onAudioFinished();

    void onAudioStop();
}
