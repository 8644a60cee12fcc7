package ctrip.android.imlib.nodb.sdk.communication.xmpp;

import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.jivesoftware.smack.AbstractXMPPConnection;
import ctrip.android.jivesoftware.smack.ConnectionCreationListener;
import ctrip.android.jivesoftware.smack.ConnectionListener;
import ctrip.android.jivesoftware.smack.XMPPConnection;
import ctrip.android.jivesoftware.smack.XMPPConnectionRegistry;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.packet.StreamError;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps at most one manager per connection and retries a dropped connection on a background thread
 * at a fixed delay while reconnection is allowed.
 */
public class IMReconnectManager {
    /**
     * The logger is tagged with IMXMPPManager, so these messages show under that class.
     */
    private IMLogger logger = IMLogger.getLogger(IMXMPPManager.class);

    /**
     * The minimum number of seconds to wait before attempting a reconnection.
     */
    private static final int MIN_RANDOM_BASE_TIME = 5;

    /**
     * The maximum number of seconds to wait before attempting a reconnection.
     */
    private static final int MAX_RANDOM_BASE_TIME = 15;

    /**
     * Fixed delay in seconds between reconnection attempts, picked at random once per manager.
     */
    private int randomBase = new Random().nextInt(MAX_RANDOM_BASE_TIME
            - MIN_RANDOM_BASE_TIME + 1)
            + MIN_RANDOM_BASE_TIME;

    /**
     * Reconnection task which retries with a fixed delay of {@link #randomBase} seconds.
     */
    private Thread reconnectionThread;

    /**
     * Set when the connection was closed on purpose; no reconnection is performed then.
     */
    boolean done = false;

    /**
     * Weak reference to the connection this manager reconnects.
     */
    private final WeakReference<AbstractXMPPConnection> weakRefConnection;

    /**
     * Copy-on-write lets the reconnection thread iterate listeners while other threads add or
     * remove them.
     */
    protected final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<ConnectionListener>();

    private boolean automaticReconnectEnabled = false;

    /**
     * Maps Connections to ReconnectionManagers
     */
    private final static Map<AbstractXMPPConnection, IMReconnectManager> INSTANCES = new WeakHashMap<>();

    /**
     * Creates a reconnection manager for every new connection.
     */
    static {
        // Runs when the class is first loaded, so only connections created after that point get a
        // manager from here.
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                if (connection instanceof AbstractXMPPConnection) {
                    IMReconnectManager.getInstanceFor((AbstractXMPPConnection) connection);
                }
            }
        });
    }

    private IMReconnectManager(AbstractXMPPConnection connection) {
        this.weakRefConnection = new WeakReference<>(connection);
    }

    /**
     * Returns the ReconnectionManager for a given connection instance, creating it if needed.
     *
     * @param connection the connection instance
     * @return the reconnection manager for the given connection instance
     */
    public synchronized static IMReconnectManager getInstanceFor(AbstractXMPPConnection connection) {
        // Synchronized on the class, so two threads asking for the same connection get the same
        // manager.
        IMReconnectManager managerForConnection = INSTANCES.get(connection);
        if (managerForConnection == null) {
            managerForConnection = new IMReconnectManager(connection);
            INSTANCES.put(connection, managerForConnection);
        }
        return managerForConnection;
    }

    /**
     * All three must hold: not closed on purpose, currently disconnected, and enabled. Every loop
     * and most notifications re-check this, so clearing any of them stops the thread at its next check.
     */
    private boolean isReconnectionAllowed(XMPPConnection connection) {
        return !done && !connection.isConnected()
                && isAutomaticReconnectEnabled();
    }

    /**
     * Registers a listener to receive connection events.
     *
     * @param connectionListener a connection listener.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        connectionListeners.add(connectionListener);
    }

    public void authenticated(XMPPConnection connection, boolean resumed) {
        // A successful login clears the closed-on-purpose flag so a later error can trigger
        // reconnection again.
        done = false;
    }

    public void connectionClosed() {
        // Makes isReconnectionAllowed false, which ends a running reconnection thread at its next
        // check.
        done = true;
    }

    public void connectionClosedOnError(XMPPConnection connection,
                                        Exception e) {
        logger.e("connectionClosedOnError & errMsg : " + e.getMessage());
        // Cleared before the enabled check, so an error always undoes an earlier deliberate close
        // even when nothing is retried.
        done = false;
        if (!isAutomaticReconnectEnabled()) {
            return;
        }
        if (e instanceof XMPPException.StreamErrorException) {
            XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException) e;
            StreamError error = xmppEx.getStreamError();
            // A conflict stream error is not retried; reconnecting here would only trigger the
            // same conflict again.
            if (StreamError.Condition.conflict == error.getCondition()) {
                return;
            }
        }
        if (isReconnectionAllowed(connection)) {
            reconnect();
        }
    }

    /**
     * Disables automatic reconnection. Default is automatic reconnection is disabled.
     */
    public synchronized void disableAutomaticReconnection() {
        // The early return means a collected connection does not throw when reconnection is
        // already off.
        if (!automaticReconnectEnabled) {
            return;
        }
        AbstractXMPPConnection connection = weakRefConnection.get();

        if (connection == null) {
            throw new IllegalStateException("Connection instance no longer available");
        }
        automaticReconnectEnabled = false;
    }

    /**
     * Enables the reconnection mechanism.
     */
    public synchronized void enableAutomaticReconnection() {
        if (automaticReconnectEnabled) {
            return;
        }
        AbstractXMPPConnection connection = weakRefConnection.get();
        if (connection == null) {
            throw new IllegalStateException("Connection instance no longer available");
        }
        automaticReconnectEnabled = true;
    }

    /**
     * Returns true if the reconnection mechanism is enabled.
     *
     * @return true if automatic reconnections are allowed.
     */
    public boolean isAutomaticReconnectEnabled() {
        return automaticReconnectEnabled;
    }

    /**
     * Listeners are told nothing once reconnection is no longer allowed, so they never see a
     * countdown that will not finish.
     */
    protected void notifyAttemptToReconnectIn(XMPPConnection connection, int delay) {
        logger.e("notifyAttemptToReconnectIn");
        if (!isReconnectionAllowed(connection)) {
            return;
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectingIn(delay);
        }
    }

    protected void notifyReconnectionFailed(XMPPConnection connection,
                                            Exception e) {
        if (!isReconnectionAllowed(connection)) {
            return;
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectionFailed(e);
        }
    }

    /**
     * Runs after login, when the connection is connected again, so only the closed-on-purpose
     * flag and the enabled flag are checked before the listeners are notified.
     */
    public void notifyReconnectionSuccessful(XMPPConnection connection) {
        logger.e("notifyReconnectionSuccessful");
        if (done || !isAutomaticReconnectEnabled()) {
            return;
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectionSuccessful();
        }
    }

    /**
     * Starts a reconnection thread if reconnection is allowed and none is running yet.
     * <p>
     * The thread waits {@link #randomBase} seconds before each attempt and keeps trying
     * as long as reconnection is allowed.
     * </p>
     */
    protected synchronized void reconnect() {
        // The connection may already have been collected; then there is nothing to reconnect.
        final AbstractXMPPConnection connection = weakRefConnection.get();
        if (connection == null) {
            return;
        }
        if (isReconnectionAllowed(connection)) {
            // Guards against two threads retrying the same connection; synchronized makes this
            // check and the start atomic.
            if (reconnectionThread != null && reconnectionThread.isAlive()) {
                logger.e("reconnectionThread is alive, so just return.");
                return;
            }
            reconnectionThread = new Thread() {

                private int attempts = 0;

                /**
                 * The process will try the reconnection until the connection succeed or the user cancel it
                 */
                @Override
                public void run() {
                    // The process will try to reconnect until the connection is established or
                    // reconnection is no longer allowed
                    while (isReconnectionAllowed(connection)) {
                        // Find how much time we should wait until the next reconnection
                        int remainingSeconds = timeDelay();
                        logger.e("run first while & remainSeconds = " + remainingSeconds);
                        // Sleep until we're ready for the next reconnection attempt. Listeners are
                        // notified once, after the first second of waiting.
                        while (isReconnectionAllowed(connection)
                                && remainingSeconds > 0) {
                            try {
                                logger.e("run second while & remainSeconds = " + remainingSeconds);
                                Thread.sleep(1000);
                                remainingSeconds--;
                                // With a fixed delay this fires once per wait cycle, after the
                                // first second: for randomBase 10 it fires when 9 seconds remain,
                                // still reporting 10.
                                if (remainingSeconds == randomBase - 1) {
                                    notifyAttemptToReconnectIn(connection, randomBase);
                                }
                            } catch (InterruptedException e) {
                                // An interrupt does not stop the loop; the second is not counted
                                // and waiting continues.
                                e.printStackTrace();
                                notifyReconnectionFailed(connection, e);
                            }
                        }
                        // Makes a reconnection attempt
                        try {
                            logger.e("run try to connect start");
                            // Connect is skipped if reconnection stopped during the wait, but the
                            // login step below still runs.
                            if (isReconnectionAllowed(connection)) {
                                connection.connect();
                            }
                            logger.e("run try to connect end");
                            logger.e("run try to auth start");
                            // Login runs only when not yet authenticated, so an attempt after a
                            // connect that already restored the session does not log in twice.
                            if (!connection.isAuthenticated()) {
                                connection.login();
                            }
                            if (connection.isAuthenticated()) {
                                notifyReconnectionSuccessful(connection);
                            }
                            logger.e("run try to auth end");
                        } catch (Exception e) {
                            // Any failure in connect or login is reported and the outer loop waits
                            // another full delay before retrying.
                            notifyReconnectionFailed(connection, e);
                        }
                    }
                }

                // Counts attempts only for logging; the delay is always randomBase, with no
                // growth.
                private int timeDelay() {
                    attempts++;
                    logger.e("compute timeDelay & randomBase : " + randomBase + "; attempts : " + attempts);
                    return randomBase;
                }

            };
            reconnectionThread.setName("Smack Reconnection Manager");
            // Daemon, so a retrying thread never keeps the process alive.
            reconnectionThread.setDaemon(true);
            reconnectionThread.start();
        }

    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

}
