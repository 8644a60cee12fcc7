/*
 * Combines playback start, finish and stop events with download start and completion; completion
 * reports success and a file path.
 */
package ctrip.android.imlib.nodb.sdk.callback;

/**
 * AudioLoad 与AudioPlay的回调
 */
public interface IMAudioPlayAndLoadCallback {
    void onAudioStarted();

    void onAudioFinished();

    void onAudioStop();

    void onDownloadStarted();

    void onDownloadComplete(boolean result,String path);
}
