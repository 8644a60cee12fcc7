/*
 * A checked IOException that the address factories throw; its message names the rejected string
 * and jxmpp's error is kept as the cause.
 */
package ctrip.android.jxmpp.stringprep;

import java.io.IOException;

/**
 * Thrown when a string is no valid XMPP address or address part.
 */
public class XmppStringprepException extends IOException {

    public XmppStringprepException(String causingString, Exception cause) {
        super("invalid XMPP address '" + causingString + "': " + cause.getMessage(), cause);
    }
}
