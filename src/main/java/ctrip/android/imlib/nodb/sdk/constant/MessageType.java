/*
 * Message content and event kinds keyed by integer code: 0 to 10 for content types, 1001 to 1008
 * for group and system events, 1021 to 1023 for read and delivery receipts, and -1 for unknown.
 * Lookups by code and by constant name both fall back to UNKNOW, so they never return null.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 消息类型
 */
public enum MessageType {
    /**
     * 文本 0
     */
    TEXT(0),
    /**
     * 图片 1
     */
    IMAGE(1),
    /**
     * 图文 2
     */
    MIXED(2),
    /**
     * 视频 3
     */
    VIDEO(3),
    /**
     * 语音 4
     */
    AUDIO(4),
    /**
     * 文件 5
     */
    FILE(5),
    /**
     * 位置 6
     */
    LOCATION(6),
    /**
     * 自定义 7
     */
    CUSTOM(7),
    /**
     * 表情 8
     */
    EMOJI(8),
    /**
     * 提示 9
     */
    REMIND(9),
    /**
     * 模板消息 10
     */
    TEMPLETE(10),
    /**
     * 群里发出邀请 1001
     */
    MUC_INVITE(1001),
    /**
     * 群里某个人退出 1002
     */
    MUC_QUIT(1002),
    /**
     * 某个人被踢出群 1003
     */
    MUC_KICK(1003),
    /**
     * 群配置信息改变 1004
     */
    MUC_CONFIG(1004),
    /**
     * 群里某个人的信息改变 1005
     */
    MUC_USER_CONFIG(1005),
    /**
     * 群解散 1006
     */
    MUC_DIMISS(1006),
    /**
     * 系统定制消息 1007
     */
    SYS_CUSTOM(1007),
    /**
     * 异地登录 1008
     */
    OFFSITE_LOGIN(1008),
    /**
     * MAM消息已阅读
     */
    MAM_READ(1021),
    /**
     * 群消息已阅读
     */
    MUC_READ(1022),
    /**
     * MAM 消息已送达
     */
    MAM_RECEIPT(1023),
    /**
     * 未知 -1
     */
    UNKNOW(-1);

    /**
     * Codes are not contiguous, so MUC_INVITE has ordinal 11 but code 1001; converting a code back
     * must go through typeOfValue, not through the ordinal.
     */
    int _type;

    MessageType(int type) {
        _type = type;
    }

    /**
     *
     * @return 返回value
     */
    public int getValue() {
        return _type;
    }

    /**
     * 根据int获取消息类型
     * @param type value
     * @return 消息类型
     */
    public static MessageType typeOfValue(int type) {
        // Each listed code matches exactly one constant; codes in the gaps, such as 11 to 1000,
        // 1009 to 1020, anything above 1023 and negatives including -1, reach the default and
        // return UNKNOW.
        switch (type) {
            case 0:
                return TEXT;
            case 1:
                return IMAGE;
            case 2:
                return MIXED;
            case 3:
                return VIDEO;
            case 4:
                return AUDIO;
            case 5:
                return FILE;
            case 6:
                return LOCATION;
            case 7:
                return CUSTOM;
            case 8:
                return EMOJI;
            case 9:
                return REMIND;
            case 10:
                return TEMPLETE;
            case 1001:
                return MUC_INVITE;
            case 1002:
                return MUC_QUIT;
            case 1003:
                return MUC_KICK;
            case 1004:
                return MUC_CONFIG;
            case 1005:
                return MUC_USER_CONFIG;
            case 1006:
                return MUC_DIMISS;
            case 1007:
                return SYS_CUSTOM;
            case 1008:
                return OFFSITE_LOGIN;
            case 1021:
                return MAM_READ;
            case 1022:
                return MUC_READ;
            case 1023:
                return MAM_RECEIPT;
            default:
                return UNKNOW;
        }
    }

    /**
     * 根据String获取消息类型
     * @param type name
     * @return
     */
    public static MessageType typeOfValue(String type) {
        // Overload taking the constant name: "TEXT" gives TEXT, while "text", "0", null or any
        // unknown name throws inside valueOf, is caught and returns UNKNOW.
        try {
            return valueOf(type);
        } catch (Exception e) {
        }
        return MessageType.UNKNOW;
    }
}
