/*
 * Told when SDK initialization finishes and whether it succeeded.
 */
package ctrip.android.imlib.nodb.sdk.listener;

public interface IMSDKInitStatusListener {
    public void finishInited(boolean success);
}
