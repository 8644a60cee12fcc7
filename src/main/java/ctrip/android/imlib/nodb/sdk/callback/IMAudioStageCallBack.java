/*
 * Reports whether audio preparation succeeded or failed, through two separate callbacks.
 */
package ctrip.android.imlib.nodb.sdk.callback;

public interface IMAudioStageCallBack {
    void wellPrepared();
    void failedPrepares();
}
