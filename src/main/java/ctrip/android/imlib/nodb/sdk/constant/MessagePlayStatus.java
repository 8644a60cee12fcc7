/*
 * Playback state codes 0 to 2 for a message, with an int lookup and a name lookup that both
 * default to UNPLAY.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 消息播放状态
 */
public enum MessagePlayStatus {
    /**
     * 未播放 0
     */
    UNPLAY(0),
    /**
     * 已播放 1
     */
    PLAY(1),
    /**
     * 播放中 2
     */
    PLAYING(2),;

    int _type = 0;

    MessagePlayStatus(int type){
        _type = type;
    }

    /**
     *
     * @return 返回播放状态值
     */
    public int getValue(){
        return _type;
    }

    /**
     * 根据int类型返回对应枚举
     * @param value
     * @return
     */
    public static MessagePlayStatus statusOfValue(int value) {
        // Codes outside 0 to 2, for example 5 or -1, are treated as unplayed rather than rejected.
        switch(value) {
            case 0:
                return UNPLAY;
            case 1:
                return PLAY;
            case 2:
                return PLAYING;
            default:
                return UNPLAY;
        }
    }

    /**
     * 根据name返回对应枚举
     * @param name
     * @return
     */
    public static MessagePlayStatus statusOfValue(String name) {
        // Exact-case name match; a null, lowercase or unknown name is caught and yields UNPLAY.
        try {
            return valueOf(name);
        } catch (Exception e) {
        }
        return UNPLAY;
    }
}
