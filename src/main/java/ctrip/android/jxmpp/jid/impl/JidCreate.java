/*
 * Bridges this package's address types to jxmpp. The factory methods parse with jxmpp's JidCreate
 * and wrap the result in a private class that forwards every call to the wrapped jxmpp address.
 * Each of jxmpp's parse failures is rethrown as this package's XmppStringprepException, which
 * carries the rejected input.
 */
package ctrip.android.jxmpp.jid.impl;

import ctrip.android.jxmpp.jid.DomainBareJid;
import ctrip.android.jxmpp.jid.Jid;
import ctrip.android.jxmpp.stringprep.XmppStringprepException;

/**
 * Makes XMPP addresses from strings; jxmpp checks and prepares them.
 */
public final class JidCreate {

    private JidCreate() {
    }

    /**
     * Both jxmpp's checked error and IllegalArgumentException become one exception; String.valueOf
     * puts "null" in the message when the input is null.
     */
    public static Jid from(CharSequence jid) throws XmppStringprepException {
        try {
            return wrap(org.jxmpp.jid.impl.JidCreate.from(jid));
        } catch (org.jxmpp.stringprep.XmppStringprepException | IllegalArgumentException e) {
            throw new XmppStringprepException(String.valueOf(jid), e);
        }
    }

    public static DomainBareJid domainBareFrom(CharSequence domain) throws XmppStringprepException {
        try {
            // Wraps directly in the domain subclass, so the result satisfies DomainBareJid.
            return new XmppDomainJid(org.jxmpp.jid.impl.JidCreate.domainBareFrom(domain));
        } catch (org.jxmpp.stringprep.XmppStringprepException | IllegalArgumentException e) {
            throw new XmppStringprepException(String.valueOf(domain), e);
        }
    }

    static Jid wrap(org.jxmpp.jid.Jid jid) {
        // A null jxmpp address stays null instead of becoming a wrapper.
        return jid == null ? null : new XmppJid(jid);
    }

    /** One address, backed by jxmpp's. */
    private static class XmppJid implements Jid {
        private final org.jxmpp.jid.Jid jid;

        XmppJid(org.jxmpp.jid.Jid jid) {
            this.jid = jid;
        }

        @Override
        public Jid asBareJid() {
            // Makes a new wrapper on every call; equality below still holds between them.
            return new XmppJid(jid.asBareJid());
        }

        @Override
        public DomainBareJid asDomainBareJid() {
            // The result is typed as a domain address even though the wrapped object is jxmpp's
            // general Jid type.
            return new XmppDomainJid(jid.asDomainBareJid());
        }

        @Override
        public int length() {
            // The CharSequence methods read jxmpp's string form, so length and characters match
            // toString().
            return jid.length();
        }

        @Override
        public char charAt(int index) {
            return jid.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return jid.subSequence(start, end);
        }

        @Override
        public boolean equals(Object other) {
            // Equal only to another wrapper, a domain wrapper included, with an equal jxmpp
            // address; a plain String with the same text is not equal.
            return other instanceof XmppJid && jid.equals(((XmppJid) other).jid);
        }

        @Override
        public int hashCode() {
            // Uses the wrapped address's hash, matching equals.
            return jid.hashCode();
        }

        @Override
        public String toString() {
            return jid.toString();
        }
    }

    /**
     * Adds no behaviour; only its type marks a domain-only address.
     */
    private static final class XmppDomainJid extends XmppJid implements DomainBareJid {
        XmppDomainJid(org.jxmpp.jid.Jid jid) {
            super(jid);
        }
    }
}
