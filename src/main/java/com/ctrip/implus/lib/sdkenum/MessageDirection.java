/*
 * Message direction with codes 0 to 2, and lookups from either the code or the constant name.
 */
package com.ctrip.implus.lib.sdkenum;

public enum MessageDirection {

    UNKNOW(0),
    SEND(1),
    RECEIVE(2);

    int _direction = 0;

    MessageDirection(int direction) {
        this._direction = direction;
    }

    public int getValue() {
        return _direction;
    }

    public static MessageDirection fromValue(int tmp) {
        switch (tmp) {
            case 1:
                return SEND;
            case 2:
                return RECEIVE;
        }
        return UNKNOW;
    }

    /**
     * valueOf matches the exact constant name, so "SEND" works but "send" does not. The thrown
     * exception, including the one for null, is caught and yields UNKNOW.
     */
    public static MessageDirection fromString(String value) {
        try {
            return MessageDirection.valueOf(value);
        } catch (Exception ex) {
            return UNKNOW;
        }
    }

}
