/*
 * One static helper that takes each new id from the shared default instance of Smack's
 * StandardStanzaIdSource.
 */
package ctrip.android.jivesoftware.smack.packet.id;

import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;

/**
 * Hands out new stanza ids, unique within this process (from Smack's standard id source).
 */
public class StanzaIdUtil {

    public static String newStanzaId() {
        return StandardStanzaIdSource.DEFAULT.getNewStanzaId();
    }
}
