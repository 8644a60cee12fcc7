/*
 * Keeps the long connections of the async socket path in one list that is guarded by this object's
 * lock. getConnection first drops connections marked BROKEN. It then creates a new connection
 * while there is room below the limit, and otherwise shares out the one that has sent the fewest
 * requests. resetConnections resets every connection and empties the list, so the next
 * getConnection starts over with a fresh connection.
 */
package ctrip.business.comm;

import ctrip.business.ipstrategyv2.IPStrategyDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The long SOTP connections of the async socket path: as many as the switch provider allows (one
 * by default); broken ones are dropped, and a task goes to the connection that sent the fewest.
 */
public class AsyncConnectionPool {
    private final List<AsyncConnection> connections = new ArrayList<>();

    /**
     * The limit is read again on every call, so a change in the switch provider takes effect at
     * once. Zero or a negative count is raised to 1; for example, 0 gives 1.
     */
    private static int maxCount() {
        CommConfig.SOTPSwitchProvider provider = CommConfig.getInstance().getSOTPSwitchProvider();
        int count = provider == null ? 1 : provider.getAsyncConnectionCount();
        return Math.max(count, 1);
    }

    public synchronized AsyncConnection getConnection() {
        Iterator<AsyncConnection> it = connections.iterator();
        // Broken connections are pruned before counting, so they never take up room under the
        // limit.
        while (it.hasNext()) {
            if (it.next().connectionStatus == AsyncConnection.ConnectionStatus.BROKEN) {
                it.remove();
            }
        }
        // New connections use the default server IP strategy. With a limit of 2 and one live
        // connection, the second call creates a new one.
        if (connections.size() < maxCount()) {
            AsyncConnection connection = new AsyncConnection(AsyncConnection.ConnectionType.NORMAL,
                    IPStrategyDispatcher.getDefaultServerIPStrategy());
            connections.add(connection);
            return connection;
        }
        AsyncConnection least = connections.get(0);
        for (AsyncConnection c : connections) {
            // The comparison is strict, so on a tie the earlier connection in the list wins.
            // Counts of 3, 1 and 1 pick the second connection.
            if (c.sendRequestCount < least.sendRequestCount) {
                least = c;
            }
        }
        return least;
    }

    public synchronized void resetConnections() {
        // Each connection is reset before the list is cleared, so none is dropped while still
        // open.
        for (AsyncConnection c : connections) {
            c.resetConnection();
        }
        connections.clear();
    }
}
