/*
 * A message stanza with a type, an optional body and the chat server's attributes; toXML writes
 * the body as an escaped body element. Unlike IQ, the type starts as null, so a new message has no
 * type attribute until setType is called. The class itself never reads or writes messageSendTime.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * A message stanza. Besides the standard types the chat server speaks its own: send (a message the
 * client sends), send_result (the server's answer to it), notify_ack (the client's receipt of a
 * delivered message), input_state (typing), sys_muc and sys_mam (system notices).
 */
public class Message extends Stanza {

    public enum Type {
        normal, chat, groupchat, headline, error, send, send_result, notify_ack, input_state, sys_muc, sys_mam;

        /** The type named, or normal for an unknown or missing name. */
        public static Type fromString(String name) {
            // Matches names without regard to case, so "Send_Result" gives send_result; null or
            // unknown names give normal.
            if (name != null) {
                for (Type type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return normal;
        }
    }

    /**
     * These values live in Stanza's attribute map under these wire names and serialize in the
     * order first set.
     */
    static final String BIZ_TYPE = "biztype";
    static final String THREAD_ID = "threadid";
    static final String TIP = "tip";
    static final String TS = "ts";

    private Type type;
    private String body;

    /** When the client first sent this message (ms), kept while it waits for its send_result. */
    public long messageSendTime;

    public Message() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBizType() {
        return getAttribute(BIZ_TYPE);
    }

    public void setBizType(String bizType) {
        setAttribute(BIZ_TYPE, bizType);
    }

    public String getThreadId() {
        return getAttribute(THREAD_ID);
    }

    public void setThreadId(String threadId) {
        setAttribute(THREAD_ID, threadId);
    }

    public String getTip() {
        return getAttribute(TIP);
    }

    public void setTip(String tip) {
        setAttribute(TIP, tip);
    }

    public String getTs() {
        return getAttribute(TS);
    }

    public void setTs(String ts) {
        setAttribute(TS, ts);
    }

    @Override
    protected String getElementName() {
        return "message";
    }

    @Override
    protected String getTypeName() {
        // A null type leaves out the type attribute.
        return type == null ? null : type.name();
    }

    @Override
    protected CharSequence getChildrenXML() {
        // The body text is escaped, so a<b is written as <body>a&lt;b</body>. A null body leaves
        // the message self-closing, while an empty body still writes <body></body>.
        return body == null ? "" : "<body>" + escape(body) + "</body>";
    }
}
