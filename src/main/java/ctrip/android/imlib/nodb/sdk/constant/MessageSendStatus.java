/*
 * Maps each message send state to a fixed int and back.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 消息发送状态枚举
 */
public enum MessageSendStatus {
    /**
     * statusOfValue matches on these numbers, not on ordinals, so the order of the constants
     * doesn't matter but each number must stay unique.
     */
    UNKNOWN(0), SENDING(1), SENT(2), RCV(3), ERROR(4), TIMEOUT(5), SELF_REVOKE(6);

    int _status;

    MessageSendStatus(int status) {
        _status = status;
    }

    public int getValue() {
        return _status;
    }

    /**
     * 根据int类型返回对应枚举; any other value gives UNKNOWN.
     */
    public static MessageSendStatus statusOfValue(int value) {
        // A linear scan over all constants; e.g. 4 gives ERROR and 9 gives UNKNOWN.
        for (MessageSendStatus status : values()) {
            if (status._status == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
