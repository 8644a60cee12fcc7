/*
 * Message read state, including two revoked states, with codes 0 to 3 and lookups from either the
 * code or the constant name.
 */
package com.ctrip.implus.lib.sdkenum;

public enum MessageReadStatus {
    UNREAD(0),
    READ(1),

    //对方消息撤回
    OTHER_REVOKE(2),

    //系统错误，或者其他错误消息撤回
    SYSTEM_REVOKE(3);

    int _type = 0;

    MessageReadStatus(int type) {
        this._type = type;
    }

    public int getValue() {
        return _type;
    }

    /**
     * Unmatched codes, and 0 itself, give UNREAD.
     */
    public static MessageReadStatus fromValue(int tmp) {
        switch (tmp) {
            case 1:
                return READ;
            case 2:
                return OTHER_REVOKE;
            case 3:
                return SYSTEM_REVOKE;
        }
        return UNREAD;
    }

    /**
     * valueOf needs the exact constant name, such as "OTHER_REVOKE". Any failure, including null,
     * is caught and gives UNREAD.
     */
    public static MessageReadStatus fromString(String value) {
        try {
            return MessageReadStatus.valueOf(value);
        } catch (Exception ex) {
            return UNREAD;
        }
    }
}
