/*
 * Conversation kinds with codes 0 to 3 and a lookup from the code.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * ConversationType
 *
 * @description:conversation type
 */

public enum ConversationType {

    /**
     * 默认
     */
    NORMAL(0),

    /**
     * 单聊
     */
    SINGLE(1),
    /**
     * 群聊
     */
    GROUP(2),

    /**
     * 通知消息
     */
    SYSTEM_NOTIFY(3);

    int _type;

    ConversationType(int type) {
        this._type = type;
    }


    public int getValue() {
        return _type;
    }

    /**
     * Code 0 has no case of its own: it and every unmatched code, such as -1 or 4, reach default
     * and give NORMAL.
     */
    public static ConversationType fromValue(int type) {
        switch (type) {
            case 1:
                return SINGLE;
            case 2:
                return GROUP;
            case 3:
                return SYSTEM_NOTIFY;
            default:
                return NORMAL;
        }
    }

}
