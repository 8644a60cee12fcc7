/*
 * Keeps one ping manager per connection and pings that connection's server with an IQ get.
 * getInstanceFor creates or returns the manager. pingMyServer sends one ping and waits up to the
 * shared timeout. setPingInterval schedules pingMyServer(true) on a single background thread
 * shared by all managers. Registered listeners are called in turn, on the pinging thread, when no
 * answer comes and notification was asked for.
 */
package ctrip.android.jivesoftware.smackx.ping;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ctrip.android.jivesoftware.smack.AbstractXMPPConnection;
import ctrip.android.jivesoftware.smack.SmackException;
import ctrip.android.jivesoftware.smack.packet.IQ;

/**
 * XMPP ping (XEP-0199) of the server: on demand, and every few seconds while the connection is
 * logged in; the listeners are told when the server does not answer in time.
 */
public final class PingManager {

    /**
     * Guarded by the synchronized getInstanceFor; an entry is dropped once its connection is
     * garbage-collected.
     */
    private static final Map<AbstractXMPPConnection, PingManager> INSTANCES = new WeakHashMap<>();
    /**
     * One daemon thread serves every manager, so periodic pings run one at a time and never keep
     * the process alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Smack Ping");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Static, so one value applies to every manager; 5000 means a ping waits up to five seconds.
     */
    private static int defaultPingTimeout = 5000;

    /**
     * Weak because the map value and the scheduled task both hold this manager; a strong reference
     * would keep the connection, and so its map entry, alive.
     */
    private final WeakReference<AbstractXMPPConnection> connection;
    /**
     * Copy-on-write, so listeners can be added or removed while the scheduler thread loops over
     * them; adding the same listener twice keeps one.
     */
    private final Set<PingFailedListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Read and replaced only inside the synchronized setPingInterval.
     */
    private ScheduledFuture<?> periodicPing;

    private PingManager(AbstractXMPPConnection connection) {
        this.connection = new WeakReference<>(connection);
    }

    public static synchronized PingManager getInstanceFor(AbstractXMPPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /** How long a ping waits for its answer, in milliseconds. */
    public static void setDefaultPingTimeout(int timeoutMillis) {
        defaultPingTimeout = timeoutMillis;
    }

    /** Pings the server every given number of seconds while logged in; 0 or less stops it. */
    public synchronized void setPingInterval(int seconds) {
        if (periodicPing != null) {
            // false lets a ping already running finish instead of interrupting it.
            periodicPing.cancel(false);
            periodicPing = null;
        }
        if (seconds > 0) {
            // Fixed delay: with 30, the first ping comes 30 s after this call and each next one 30
            // s after the previous ends, so a ping waiting out its timeout pushes the next one
            // back.
            periodicPing = SCHEDULER.scheduleWithFixedDelay(() -> {
                AbstractXMPPConnection current = connection.get();
                // Skips this round when the connection is gone or not logged in; the schedule
                // itself stays until setPingInterval is called again.
                if (current != null && current.isAuthenticated()) {
                    try {
                        pingMyServer(true);
                    } catch (SmackException.NotConnectedException | InterruptedException e) {
                        // closed meanwhile: its connection listeners tell of that
                    }
                }
            }, seconds, seconds, TimeUnit.SECONDS);
        }
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        // null is ignored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        listeners.remove(listener);
    }

    /** True when the server answered; otherwise, when asked, the listeners are told. */
    public boolean pingMyServer(boolean notifyListeners) throws SmackException.NotConnectedException, InterruptedException {
        IQ ping = new IQ() {
            @Override
            protected CharSequence getChildElementXML() {
                return "<ping xmlns='urn:xmpp:ping'/>";
            }
        };
        AbstractXMPPConnection current = connection.get();
        // A collected connection gives false without telling the listeners.
        if (current == null) {
            return false;
        }
        ping.setType(IQ.Type.get);
        // Addresses the ping to the server's service domain rather than to any user.
        ping.setTo(current.getXMPPServiceDomain());
        IQ answer = current.sendIqAndWait(ping, defaultPingTimeout);
        // A null result from sendIqAndWait counts as no answer in time.
        boolean answered = answer != null;
        if (!answered && notifyListeners) {
            for (PingFailedListener listener : listeners) {
                listener.pingFailed();
            }
        }
        return answered;
    }
}
