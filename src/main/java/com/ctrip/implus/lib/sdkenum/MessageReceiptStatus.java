/*
 * Receipt state of a message, UNREAD (0) or READ (1), with lookups from the code or the constant
 * name.
 */
package com.ctrip.implus.lib.sdkenum;

public enum MessageReceiptStatus {
    UNREAD(0),
    READ(1);

    int _type = 0;

    MessageReceiptStatus(int type) {
        this._type = type;
    }

    public int getValue() {
        return _type;
    }

    public static MessageReceiptStatus fromValue(int tmp) {
        switch (tmp) {
            case 1:
                return READ;
        }
        return UNREAD;
    }

    /**
     * A name that is not exactly "UNREAD" or "READ", or null, ends in the catch and gives UNREAD.
     */
    public static MessageReceiptStatus fromString(String value) {
        try {
            return MessageReceiptStatus.valueOf(value);
        } catch (Exception ex) {
            return UNREAD;
        }
    }
}
