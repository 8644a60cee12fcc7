/*
 * Holds a resource part as the string jxmpp produces after checking and preparing the input.
 * from() is the only way to make one, so every instance holds text that jxmpp accepted.
 */
package ctrip.android.jxmpp.jid.parts;

import ctrip.android.jxmpp.stringprep.XmppStringprepException;

/**
 * The resource part of an XMPP address, prepared by jxmpp.
 */
public final class Resourcepart {

    private final String value;

    private Resourcepart(String value) {
        this.value = value;
    }

    public static Resourcepart from(String resource) throws XmppStringprepException {
        try {
            // Keeps only the prepared text, not jxmpp's object.
            return new Resourcepart(org.jxmpp.jid.parts.Resourcepart.from(resource).toString());
        } catch (org.jxmpp.stringprep.XmppStringprepException | IllegalArgumentException e) {
            throw new XmppStringprepException(resource, e);
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
