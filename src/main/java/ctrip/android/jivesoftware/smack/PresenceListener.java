/*
 * Callback that receives Presence stanzas passed to this listener.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.packet.Presence;

public interface PresenceListener {
    void processPresence(Presence presence);
}
