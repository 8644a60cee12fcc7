/*
 * The contract a connection offers the rest of the program: state queries, the server's domain,
 * host and port, sending a stanza, and listeners for connection events and for received stanzas
 * that a filter accepts.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.filter.StanzaFilter;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jxmpp.jid.DomainBareJid;

/**
 * A connection to an XMPP server.
 */
public interface XMPPConnection {

    boolean isConnected();

    boolean isAuthenticated();

    DomainBareJid getXMPPServiceDomain();

    String getHost();

    int getPort();

    /**
     * XMPPTCPConnection throws NotConnectedException here when the write fails.
     */
    void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException;

    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    /** Listeners run off the reading thread, one stanza after another, in the order received. */
    void addAsyncStanzaListener(StanzaListener listener, StanzaFilter filter);

    boolean removeAsyncStanzaListener(StanzaListener listener);
}
