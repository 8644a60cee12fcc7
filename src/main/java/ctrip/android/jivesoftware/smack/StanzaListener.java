/*
 * A callback for each received stanza its filter accepted; it may throw when it replies over a
 * lost connection.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.packet.Stanza;

/**
 * Called with each received stanza its filter accepts.
 */
public interface StanzaListener {
    void processPacket(Stanza packet) throws SmackException.NotConnectedException, InterruptedException;
}
