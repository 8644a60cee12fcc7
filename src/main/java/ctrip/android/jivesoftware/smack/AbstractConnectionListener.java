/*
 * Gives every ConnectionListener callback an empty body, so a subclass overrides only the
 * callbacks it needs and inherits no-ops for the rest.
 */
package ctrip.android.jivesoftware.smack;

/**
 * A connection listener that ignores every event; subclasses override the ones they need.
 */
public class AbstractConnectionListener implements ConnectionListener {

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
    }

    @Override
    public void connected(XMPPConnection connection) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }
}
