/*
 * Single-method callback that hands an Exception to a handler.
 */
package ctrip.android.jivesoftware.smack;

public interface ExceptionCallback {
    void processException(Exception exception);
}
