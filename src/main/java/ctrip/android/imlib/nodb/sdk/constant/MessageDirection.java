/*
 * Encodes a message's direction as 0, 1 or 2, and converts back from an int code or a constant
 * name, returning UNKNOW for anything unrecognised.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 消息方向
 */
public enum  MessageDirection {
    /**
     * 未知 0
     */
    UNKNOW(0),
    /**
     * 发送 1
     */
    SEND(1),
    /**
     * 接收 2
     */
    RECEIVE(2);

    private int _direction = 0;

    MessageDirection(int direction) {
        _direction = direction;
    }

    /**
     *
     * @return 返回value
     */
    public int getValue() {
        return _direction;
    }

    /**
     * 根据int获取消息方向
     * @param direction value
     * @return 消息方向
     */
    public static MessageDirection directionOfValue(int direction) {
        // 0 falls to the default, which is also UNKNOW, so 0 and any out-of-range code such as 7
        // map to the same constant.
        switch (direction) {
            case 1:
                return SEND;
            case 2:
                return RECEIVE;
            default:
                return UNKNOW;
        }

    }

    /**
     * 根据String获取消息方向
     * @param direction name
     * @return 消息方向
     */
    public static MessageDirection directionFromValue(String direction) {
        // valueOf needs the exact name such as "SEND"; a null, lowercase or other string throws
        // and is caught, giving UNKNOW.
        try {
            return valueOf(direction);
        } catch (Exception e) {
        }
        return MessageDirection.UNKNOW;
    }
}
