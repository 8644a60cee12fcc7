/*
 * Callback that receives Message stanzas passed to this listener.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.packet.Message;

public interface MessageListener {
    void processMessage(Message message);
}
