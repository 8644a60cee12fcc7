/*
 * Builds the reply to an iq by copying its id and swapping its addresses; it adds no child, so it
 * is written as a self-closing iq of type result.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * The empty result that answers an iq: same id, addressed back to its sender.
 */
public class EmptyResultIQ extends IQ {

    public EmptyResultIQ(IQ request) {
        setType(Type.result);
        setStanzaId(request.getStanzaId());
        setTo(request.getFrom());
        setFrom(request.getTo());
    }
}
