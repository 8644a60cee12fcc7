/*
 * Funnels both normal and error closes into one connectionTerminated call; both overrides are
 * final, and the exception is dropped.
 */
package ctrip.android.jivesoftware.smack;

public abstract class AbstractConnectionClosedListener extends AbstractConnectionListener {
    public abstract void connectionTerminated();

    @Override
    public final void connectionClosed() {
        connectionTerminated();
    }

    @Override
    public final void connectionClosedOnError(Exception e) {
        connectionTerminated();
    }
}
