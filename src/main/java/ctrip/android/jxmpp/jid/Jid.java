package ctrip.android.jxmpp.jid;

/**
 * An XMPP address (local@domain/resource); its string form is the address.
 */
public interface Jid extends CharSequence {

    /** The address without its resource part. */
    Jid asBareJid();

    /** The domain part alone. */
    DomainBareJid asDomainBareJid();
}
