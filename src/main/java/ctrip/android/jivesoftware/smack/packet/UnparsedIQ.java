/*
 * An iq that carries only its raw content; it adds no child, so toXML writes it self-closing
 * whatever the content holds.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * An iq whose child no provider reads: its content is kept as received (for a notice, the text of
 * its child element).
 */
public class UnparsedIQ extends IQ {

    private final CharSequence content;

    public UnparsedIQ(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent() {
        return content;
    }
}
