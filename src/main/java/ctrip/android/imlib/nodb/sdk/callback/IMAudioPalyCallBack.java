/*
 * Receives audio playback events: prepared, error, completion, pause, resume and stop.
 */
package ctrip.android.imlib.nodb.sdk.callback;

public interface IMAudioPalyCallBack {
    void onPrepared();

    void onError();

    void onComplete();

    void onPause();

    void onResume();

    void onStop();
}
