/*
 * Message send states coded 0 to 6, running from unknown through sending, sent, received, error
 * and timeout to self-revoked, with a lookup from the code.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 *<b>Description: 消息发送的状态枚举</b>
 *<p>
 */
public enum MessageSendStatus {
    UNKNOWN(0), SENDING(1), SENT(2), RCV(3), ERROR(4), TIMEOUT(5), SELF_REVOKE(6);

    int _status = 0;

    MessageSendStatus(int status) {
        this._status = status;
    }

    public int getValue() {
        return _status;
    }

    /**
     * 0 and any out-of-range code, such as 7 or -1, reach default and give UNKNOWN.
     */
    public static MessageSendStatus fromValue(int status) {
        switch (status) {
            case 1:
                return SENDING;
            case 2:
                return SENT;
            case 3:
                return RCV;
            case 4:
                return ERROR;
            case 5:
                return TIMEOUT;
            case 6:
                return SELF_REVOKE;
            default:
                return UNKNOWN;
        }
    }
}
