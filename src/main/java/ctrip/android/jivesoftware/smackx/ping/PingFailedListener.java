/*
 * Callback that PingManager calls when a ping goes unanswered.
 */
package ctrip.android.jivesoftware.smackx.ping;

/**
 * Told when the server did not answer a ping.
 */
public interface PingFailedListener {
    void pingFailed();
}
