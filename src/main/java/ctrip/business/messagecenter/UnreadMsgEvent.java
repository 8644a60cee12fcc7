/*
 * A mutable pair of display type and unread count, both set by the one constructor.
 */
package ctrip.business.messagecenter;

/**
 * The event bus event that tells open pages how many messages are unread and how to show them.
 */
public class UnreadMsgEvent {
    /**
     * The NONE initializer is always replaced by the constructor's argument, which may be null.
     */
    public UnreadType unreadType = UnreadType.NONE;
    public int unreadCount;

    public UnreadMsgEvent(UnreadType unreadType, int unreadCount) {
        this.unreadType = unreadType;
        this.unreadCount = unreadCount;
    }
}
