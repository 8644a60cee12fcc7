/*
 * Callback that reports whether audio preparation succeeded or failed, with one method for each
 * outcome.
 */
package com.ctrip.implus.kit.listener;

public interface IMPlusAudioStageCallBack {
    void wellPrepared();

    void failedPrepares();
}
