/*
 * One test that a listener's stanzas must pass; true lets the stanza through.
 */
package ctrip.android.jivesoftware.smack.filter;

import ctrip.android.jivesoftware.smack.packet.Stanza;

/**
 * Decides which stanzas a listener gets.
 */
public interface StanzaFilter {
    boolean accept(Stanza stanza);
}
