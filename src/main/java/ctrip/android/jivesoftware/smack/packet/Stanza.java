/*
 * Shared state and serialization for message, presence and iq: the id, the to and from addresses,
 * and an ordered map of extra attributes. toXML writes the element name and then id, to, from,
 * type and the extra attributes, each escaped and each skipped when null. It then either closes
 * the tag or wraps the subclass's children. Subclasses supply the element name, type and children
 * through the three abstract methods. The typed accessors here and in subclasses are views over
 * the same attribute map.
 */
package ctrip.android.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import ctrip.android.jxmpp.jid.Jid;

/**
 * A top-level XMPP element (message, presence, iq): its id, addresses, type and the chat server's
 * own attributes (local id, create time, message type ...), written as attributes of the element.
 */
public abstract class Stanza {

    /** Wire names of the chat server's attributes. */
    static final String LOCAL_ID = "localid";
    static final String CREATE_TIME = "createtime";
    static final String MSG_TYPE = "msgtype";

    private String stanzaId;
    private Jid to;
    private Jid from;
    /**
     * LinkedHashMap keeps first-insertion order, so attributes serialize in the order first set;
     * setting a name again replaces its value in place.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    protected Stanza() {
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public Jid getTo() {
        return to;
    }

    public void setTo(Jid to) {
        this.to = to;
    }

    public Jid getFrom() {
        return from;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public String getLocalId() {
        return getAttribute(LOCAL_ID);
    }

    public void setLocalId(String localId) {
        setAttribute(LOCAL_ID, localId);
    }

    public String getCreateTime() {
        return getAttribute(CREATE_TIME);
    }

    public void setCreateTime(String createTime) {
        setAttribute(CREATE_TIME, createTime);
    }

    public String getMsgType() {
        return getAttribute(MSG_TYPE);
    }

    public void setMsgType(String msgType) {
        setAttribute(MSG_TYPE, msgType);
    }

    /**
     * Returns null when the attribute was never set or was removed.
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** Sets an extra attribute of the element; null removes it. */
    public void setAttribute(String name, String value) {
        // Removing on null means a cleared attribute is absent rather than stored as null.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /** The element's name: message, presence or iq. */
    protected abstract String getElementName();

    /** The value of the type attribute, or null for none. */
    protected abstract String getTypeName();

    /** What the element holds, as XML. */
    protected abstract CharSequence getChildrenXML();

    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<").append(getElementName());
        appendAttribute(xml, "id", stanzaId);
        appendAttribute(xml, "to", to);
        appendAttribute(xml, "from", from);
        appendAttribute(xml, "type", getTypeName());
        // Extra attributes follow the four standard ones, in map order.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            appendAttribute(xml, entry.getKey(), entry.getValue());
        }
        CharSequence children = getChildrenXML();
        // Null and empty children both give a self-closing tag, such as <presence id="a1"/>;
        // otherwise the children go between the opening and closing tags.
        if (children == null || children.length() == 0) {
            return xml.append("/>");
        }
        return xml.append('>').append(children).append("</").append(getElementName()).append('>');
    }

    /**
     * Null values are skipped, so an unset id, address or type writes no attribute; a Jid arrives
     * as a CharSequence and is escaped like any string.
     */
    private static void appendAttribute(StringBuilder xml, String name, CharSequence value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(StringUtils.escapeForXmlAttribute(value)).append('"');
        }
    }

    /**
     * For subclasses that write text content, such as Message's body.
     */
    protected static CharSequence escape(CharSequence text) {
        return StringUtils.escapeForXmlText(text);
    }

    @Override
    public String toString() {
        // Builds the whole XML on every call, so logging a stanza costs a full serialization.
        return toXML().toString();
    }
}
