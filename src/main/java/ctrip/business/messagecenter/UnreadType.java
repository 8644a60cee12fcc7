/*
 * The three display modes an UnreadMsgEvent's unreadType can take.
 */
package ctrip.business.messagecenter;

/**
 * How the message box shows what is unread: nothing, a dot, or a number.
 */
public enum UnreadType {
    NONE,
    DOT,
    NUM
}
