/*
 * A subclass supplies the transport through the abstract methods; the public calls wrap them with
 * checks on the connected and authenticated flags and then notify the connection listeners.
 * Received stanzas enter through processStanza, which routes each to a waiting sendIqAndWait or to
 * the matching stanza listeners. connect must come before login and before any send; disconnect or
 * a connection error resets both flags.
 */
package ctrip.android.jivesoftware.smack;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ctrip.android.jivesoftware.smack.filter.StanzaFilter;
import ctrip.android.jivesoftware.smack.packet.IQ;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;
import ctrip.android.jivesoftware.smackx.debugger.android.Logger;
import ctrip.android.jxmpp.jid.DomainBareJid;
import ctrip.android.jxmpp.jid.parts.Resourcepart;

/**
 * What every connection does whatever carries it: the connect/login/close life cycle and its
 * listeners, handing received stanzas to the stanza listeners (in order, off the reading thread),
 * and answering a waiting request with the iq result of the same id.
 */
public abstract class AbstractXMPPConnection implements XMPPConnection {

    protected final ConnectionConfiguration config;

    /**
     * A copy-on-write set, so the callback loops iterate over a snapshot and a listener may add or
     * remove listeners while it is being called; adding one listener twice keeps one entry.
     */
    private final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    /**
     * Maps each listener to its filter; adding a listener again replaces its filter. Values are
     * never null, since addAsyncStanzaListener puts an accept-all filter in place of null.
     */
    private final Map<StanzaListener, StanzaFilter> asyncStanzaListeners = new ConcurrentHashMap<>();
    /**
     * Maps the stanza id of each iq awaiting its answer to a one-slot queue that processStanza
     * fills and the sender polls.
     */
    private final Map<String, BlockingQueue<IQ>> pendingResults = new ConcurrentHashMap<>();
    /**
     * One daemon thread runs every listener task in the order processStanza queued them, and it
     * does not keep the process alive.
     */
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Smack Listener Processor");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile so readers such as sendStanza and isConnected see a change made on another thread
     * without taking the connection's lock.
     */
    protected volatile boolean connected;
    protected volatile boolean authenticated;

    protected AbstractXMPPConnection(ConnectionConfiguration config) {
        this.config = config;
        // Registration happens inside this constructor, before any subclass constructor body runs,
        // so the registry receives the object while its subclass fields are still unset.
        XMPPConnectionRegistry.connectionCreated(this);
    }

    /** Opens the transport and the stream, up to the server's stream features. */
    protected abstract void connectInternal() throws SmackException, IOException, XMPPException, InterruptedException;

    /** Authenticates and binds the resource on the open stream. */
    protected abstract void loginInternal(CharSequence username, String password, Resourcepart resource)
            throws SmackException, IOException, XMPPException, InterruptedException;

    protected abstract void sendStanzaInternal(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException;

    /** Closes the stream and the transport; sendClosing is false once the transport has failed. */
    protected abstract void shutdown(boolean sendClosing);

    public synchronized AbstractXMPPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException {
        if (connected) {
            throw new SmackException.AlreadyConnectedException();
        }
        // connected is set only after connectInternal returns; if it throws, the flag stays false,
        // no listener is told, and connect may be called again.
        connectInternal();
        connected = true;
        for (ConnectionListener listener : connectionListeners) {
            listener.connected(this);
        }
        return this;
    }

    /** Logs in with the user name, password and resource of the configuration. */
    public synchronized void login() throws SmackException, IOException, XMPPException, InterruptedException {
        String resource = config.getResource();
        login(config.getUsername(), config.getPassword(), resource == null ? null : Resourcepart.from(resource));
    }

    public synchronized void login(CharSequence username, String password, Resourcepart resource)
            throws SmackException, IOException, XMPPException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        // A second login while authenticated returns at once, even with other credentials, and
        // notifies no listener; resumed is always reported as false.
        if (authenticated) {
            return;
        }
        loginInternal(username, password, resource);
        authenticated = true;
        for (ConnectionListener listener : connectionListeners) {
            listener.authenticated(this, false);
        }
    }

    /**
     * Not synchronized, unlike connect and login; a call while not connected does nothing.
     */
    public void disconnect() {
        if (!connected) {
            return;
        }
        shutdown(true);
        connected = false;
        authenticated = false;
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosed();
        }
    }

    /** The transport failed or the server ended the stream: close and tell the listeners. */
    protected void notifyConnectionError(Exception e) {
        // Because of this check, only the first error after a connect is reported; later ones
        // return here without calling shutdown again.
        if (!connected) {
            return;
        }
        shutdown(false);
        connected = false;
        authenticated = false;
        // Clearing drops any answer already queued but not yet taken; waiters are not woken, and
        // each gets null when its timeout ends.
        for (BlockingQueue<IQ> waiting : pendingResults.values()) {
            waiting.clear();
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosedOnError(e);
        }
    }

    @Override
    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        if (config.isDebuggerEnabled()) {
            Logger.getLogger().wirteLog("SENT: " + stanza.toXML(), null);
        }
        sendStanzaInternal(stanza);
    }

    /**
     * Sends an iq and waits for the result (or error) of the same id; null when none came in time.
     */
    public IQ sendIqAndWait(IQ request, long timeoutMillis) throws SmackException.NotConnectedException, InterruptedException {
        if (request.getStanzaId() == null) {
            request.setStanzaId(StanzaIdUtil.newStanzaId());
        }
        // The queue is registered before the request is sent, so an answer arriving before poll
        // starts is still kept. With capacity 1 only the first answer fits; a second is refused by
        // offer and, since processStanza returns after offering, reaches no listener either.
        // Example: a timeout of 5000 with no answer returns null after five seconds.
        BlockingQueue<IQ> answer = new ArrayBlockingQueue<>(1);
        pendingResults.put(request.getStanzaId(), answer);
        try {
            // This path bypasses sendStanza, so the request is not written to the debug log.
            sendStanzaInternalChecked(request);
            return answer.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } finally {
            // Removal in finally runs on every outcome, including NotConnectedException and
            // interruption, so no entry outlives its call.
            pendingResults.remove(request.getStanzaId());
        }
    }

    private void sendStanzaInternalChecked(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        sendStanzaInternal(stanza);
    }

    /** Called by the reading side with each stanza received. */
    protected void processStanza(final Stanza stanza) {
        if (config.isDebuggerEnabled()) {
            Logger.getLogger().wirteLog("RECV: " + stanza.toXML(), null);
        }
        // Only an iq of type result or error with a registered id is taken by a waiter; a get or
        // set iq, or one whose id nobody waits on, goes to the stanza listeners.
        if (stanza instanceof IQ && stanza.getStanzaId() != null) {
            IQ.Type type = ((IQ) stanza).getType();
            BlockingQueue<IQ> waiting = pendingResults.get(stanza.getStanzaId());
            if (waiting != null && (type == IQ.Type.result || type == IQ.Type.error)) {
                waiting.offer((IQ) stanza);
                return;
            }
        }
        for (final Map.Entry<StanzaListener, StanzaFilter> entry : asyncStanzaListeners.entrySet()) {
            // Filters run on the calling reading thread; only processPacket moves to the listener
            // thread.
            if (entry.getValue() == null || entry.getValue().accept(stanza)) {
                listenerExecutor.execute(() -> {
                    try {
                        entry.getKey().processPacket(stanza);
                    } catch (Exception e) {
                        Logger.getLogger().wirteLog("stanza listener failed", e);
                    }
                });
            }
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public DomainBareJid getXMPPServiceDomain() {
        return config.getXMPPServiceDomain();
    }

    @Override
    public String getHost() {
        return config.getHost();
    }

    @Override
    public int getPort() {
        return config.getPort();
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.add(listener);
        }
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addAsyncStanzaListener(StanzaListener listener, StanzaFilter filter) {
        if (listener != null) {
            // ConcurrentHashMap does not accept null values, hence the accept-all filter in place
            // of a null one.
            asyncStanzaListeners.put(listener, filter == null ? stanza -> true : filter);
        }
    }

    @Override
    public boolean removeAsyncStanzaListener(StanzaListener listener) {
        return listener != null && asyncStanzaListeners.remove(listener) != null;
    }
}
