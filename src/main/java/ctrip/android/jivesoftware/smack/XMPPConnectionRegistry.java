/*
 * Keeps a process-wide set of creation listeners and calls each one whenever connectionCreated is
 * called for a new connection.
 */
package ctrip.android.jivesoftware.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells registered listeners of every connection created in this process.
 */
public final class XMPPConnectionRegistry {

    /**
     * Copy-on-write lets listeners be added or removed while connectionCreated iterates, because
     * each loop sees a snapshot; adding the same listener twice keeps one entry.
     */
    private static final Set<ConnectionCreationListener> listeners = new CopyOnWriteArraySet<>();

    private XMPPConnectionRegistry() {
    }

    public static void addConnectionCreationListener(ConnectionCreationListener listener) {
        listeners.add(listener);
    }

    public static void removeConnectionCreationListener(ConnectionCreationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-private, so only code in this package can announce a creation; an exception from one
     * listener stops the listeners after it.
     */
    static void connectionCreated(XMPPConnection connection) {
        for (ConnectionCreationListener listener : listeners) {
            listener.connectionCreated(connection);
        }
    }
}
