/*
 * A presence stanza whose only state is its type; it never has children, so it is always written
 * as a self-closing element.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * A presence stanza: whether the user is available.
 */
public class Presence extends Stanza {

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error, probe
    }

    /**
     * May be null, and null serializes the same as available: with no type attribute.
     */
    private Type type;

    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    protected String getElementName() {
        return "presence";
    }

    @Override
    protected String getTypeName() {
        // available is the absence of a type attribute
        return type == null || type == Type.available ? null : type.name();
    }

    @Override
    protected CharSequence getChildrenXML() {
        return "";
    }
}
