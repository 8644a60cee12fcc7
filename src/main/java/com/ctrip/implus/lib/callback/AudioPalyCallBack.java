/*
 * Four callbacks are required; onResume and onStop default to doing nothing, so implementers may
 * leave them out.
 */
package com.ctrip.implus.lib.callback;

/**
 * What the implus audio player tells its listener while it plays a file.
 */
public interface AudioPalyCallBack {

    void onPrepared();

    void onPause();

    void onComplete();

    void onError();

    default void onResume() {
    }

    default void onStop() {
    }
}
