/*
 * Adds notices for speech starting and stopping to the audio download and playback callbacks.
 */
package com.ctrip.implus.kit.listener;

/**
 * 音频组件播放和加载回调
 */
public interface SpeechPlayAndLoadCallback extends AudioPlayAndLoadCallback {
    void onSpeechStarted();

    void onSpeechStopped();
}
