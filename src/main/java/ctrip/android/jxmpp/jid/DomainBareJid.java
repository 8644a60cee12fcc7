package ctrip.android.jxmpp.jid;

/**
 * An XMPP address that is a domain alone, such as the server's service domain.
 */
public interface DomainBareJid extends Jid {
}
