/*
 * Deprecated alias of StanzaListener that adds no methods of its own.
 */
package ctrip.android.jivesoftware.smack;

@Deprecated
public interface PacketListener extends StanzaListener {
}
