/*
 * Send, delivery, playback and revoke states for a message, coded 0 to 11 with each constant's
 * code equal to its ordinal; statusOfValue converts a stored int back to its constant.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 消息发送状态
 */
public enum MessageStatus {

    /**
     *  发送状态正常 0
     */
    NORMAL(0),

    /** 消息发送中 1*/
    SENDING(1),

    /**
     *  消息已发送 2
     */
    SENT(2),

    /**
     *  消息已收到 3
     */
    RCV(3),

    /**
     * 消息发送失败 4
     */
    ERROR(4),

    /**
     * 消息正在下载 5
     */
    DOWNLOADING(5),

    /**
     * 消息正在播放 6
     */
    PLAYING(6),

    /**
     * 消息播放完成 7
     */
    PLAYED(7),

    /**
     * 消息取消播放 8
     */
    PLAYCANCELED(8),

    /**
     * 自己撤回消息 9
     */
    MINEREVOKE(9),

    /**
     * 对方撤回消息 10
     */
    OTHERREVOKE(10),

    /**
     * 系统撤回消息 11
     */
    SYSTEMREVOKE(11);

    /**
     * Code returned by getValue, set once in the constructor.
     */
    int _status;

    MessageStatus(int status) {
        _status = status;
    }

    /**
     *
     * @return 返回value
     */
    public int getValue() {
        return _status;
    }

    /**
     * 根据int获取消息状态
     * @param status value
     * @return 消息状态
     */
    public static MessageStatus statusOfValue(int status) {
        // Codes 1 to 11 map one to one; 0 and anything outside that range, such as 12 or -1, fall
        // to NORMAL.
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
                return DOWNLOADING;
            case 6:
                return PLAYING;
            case 7:
                return PLAYED;
            case 8:
                return PLAYCANCELED;
            case 9:
                return MINEREVOKE;
            case 10:
                return OTHERREVOKE;
            case 11:
                return SYSTEMREVOKE;
            default:
                return NORMAL;
        }

    }
}
