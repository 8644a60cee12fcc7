/*
 * Callbacks for a connection's lifecycle: connect, authentication (resumed or not), normal or
 * error close, and pending, failed or successful reconnection.
 */
package ctrip.android.jivesoftware.smack;

public interface ConnectionListener {
    void authenticated(XMPPConnection connection, boolean resumed);

    void connected(XMPPConnection connection);

    void connectionClosed();

    void connectionClosedOnError(Exception exception);

    void reconnectingIn(int i);

    void reconnectionFailed(Exception exception);

    void reconnectionSuccessful();
}
