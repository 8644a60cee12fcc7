/*
 * Maps conversation kinds to the integer codes 0 to 3 and back, with an int lookup and a name
 * lookup that both fall back to NORMAL instead of failing.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 会话类型
 */
public enum ConversationType {
    /**
     * 正常类型 0
     */
    NORMAL(0),
    /**
     * CHAT单聊 1
     */
    CHAT(1),
    /**
     * GROUP群聊 2
     */
    GROUP_CHAT(2),
    /**
     * IQ客服 3
     */
    IQ(3);

    int _type = -1;

    ConversationType(int type){
        _type = type;
    }

    /**
     *
     * @return 返回会话类型值
     */
    public int getValue(){
        return _type;
    }

    /**
     * 根据int类型返回对应枚举
     * @param value
     * @return
     */
    public static ConversationType typeOfValue(int value) {
        // Only 1, 2 and 3 are matched; 0 and any other number, such as -1 or 4, give NORMAL.
        switch(value) {
            case 1:
                return CHAT;
            case 2:
                return GROUP_CHAT;
            case 3:
                return IQ;
            default:
                return NORMAL;
        }
    }

    /**
     * 根据name返回对应枚举
     * @param name
     * @return
     */
    public static ConversationType typeOfValue(String name) {
        // valueOf needs the exact constant name, so "CHAT" works but "chat" does not; a null or
        // unknown name throws, and the exception is swallowed so the result is NORMAL.
        try {
            return valueOf(name);
        } catch (Exception e) {
        }
        return NORMAL;
    }
}
