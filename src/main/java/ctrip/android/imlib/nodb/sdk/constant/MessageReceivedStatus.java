/*
 * Received-message state codes 0 to 3, covering unread, read and two kinds of revoke, convertible
 * from an int or a constant name with UNREAD as the fallback.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 会话已收到状态枚举
 */
public enum MessageReceivedStatus {
    /**
     * 未读状态 0
     */
    UNREAD(0),
    /*
     * 已读状态 1
     */
    READ(1),
    /*
     * 对方撤回 2
     */
    OTHER_REVOKE(2),

    /*
     * 系统撤回 3
     */
    SYSTEM_REVOKE(3);

    int _type = 0;

    MessageReceivedStatus(int type){
        _type = type;
    }

    /**
     *
     * @return 返回会话已收到状态值
     */
    public int getValue(){
        return _type;
    }

    /**
     * 根据int类型返回对应枚举
     * @param value
     * @return
     */
    public static MessageReceivedStatus statusOfValue(int value) {
        // Unknown codes become UNREAD, so for example 4 reads as an unread message.
        switch(value) {
            case 0:
                return UNREAD;
            case 1:
                return READ;
            case 2:
                return OTHER_REVOKE;
            case 3:
                return SYSTEM_REVOKE;
            default:
                return UNREAD;
        }
    }

    /**
     * 根据name返回对应枚举
     * @param name
     * @return
     */
    public static MessageReceivedStatus statusOfValue(String name) {
        // Any name that valueOf rejects, including null, is caught and returns UNREAD.
        try {
            return valueOf(name);
        } catch (Exception e) {
        }
        return UNREAD;
    }
}
