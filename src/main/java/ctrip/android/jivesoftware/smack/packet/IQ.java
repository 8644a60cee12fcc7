/*
 * Base for iq stanzas: it holds the type, which starts as get, and typed accessors over the chat
 * server's extra attributes stored in Stanza. Stanza.toXML asks for getElementName, getTypeName
 * and getChildrenXML. getChildrenXML is final, so subclasses supply their payload only by
 * overriding getChildElementXML.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * An info/query stanza. The chat server pushes notices as iq of type set with the real chat type
 * "notice"; the client answers each with a result carrying the same chat attributes.
 */
public abstract class IQ extends Stanza {

    public enum Type {
        get, set, result, error;

        /**
         * Matches names without regard to case, so "RESULT" gives result; null or unknown names
         * such as "notice" give get.
         */
        public static Type fromString(String name) {
            if (name != null) {
                for (Type type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return get;
        }
    }

    /**
     * Wire names of the chat attributes; each setter below goes through setAttribute, so passing
     * null removes that attribute.
     */
    static final String REAL_CHAT_TYPE = "realchattype";
    static final String CATEGORY_ID = "categoryid";
    static final String CATEGORY_SUB_ID = "categorysubid";
    static final String MESSAGE_CODE = "messagecode";
    static final String VERSION = "version";

    /**
     * getTypeName calls type.name(), so the type must not be set to null before serializing.
     */
    private Type type = Type.get;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getRealChatType() {
        return getAttribute(REAL_CHAT_TYPE);
    }

    public void setRealChatType(String realChatType) {
        setAttribute(REAL_CHAT_TYPE, realChatType);
    }

    public String getCategoryId() {
        return getAttribute(CATEGORY_ID);
    }

    public void setCategoryId(String categoryId) {
        setAttribute(CATEGORY_ID, categoryId);
    }

    public String getCategorySubId() {
        return getAttribute(CATEGORY_SUB_ID);
    }

    public void setCategorySubId(String categorySubId) {
        setAttribute(CATEGORY_SUB_ID, categorySubId);
    }

    public String getMessageCode() {
        return getAttribute(MESSAGE_CODE);
    }

    public void setMessageCode(String messageCode) {
        setAttribute(MESSAGE_CODE, messageCode);
    }

    public String getVersion() {
        return getAttribute(VERSION);
    }

    public void setVersion(String version) {
        setAttribute(VERSION, version);
    }

    @Override
    protected String getElementName() {
        return "iq";
    }

    @Override
    protected String getTypeName() {
        return type.name();
    }

    /** The child element of the iq, as XML; empty for none. */
    protected CharSequence getChildElementXML() {
        return "";
    }

    @Override
    protected final CharSequence getChildrenXML() {
        return getChildElementXML();
    }
}
