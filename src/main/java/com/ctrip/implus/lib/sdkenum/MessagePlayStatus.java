/*
 * Audio playback status with codes 0 to 2 and two statusOfValue overloads: one takes the code and
 * one takes the constant name.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * @description Message Play Status
 */

public enum MessagePlayStatus {
    
    UNPLAY(0),
    PLAY(1),
    PLAYING(2);

    int _type = 0;

    MessagePlayStatus(int type) {
        this._type = type;
    }

    public int getValue() {
        return _type;
    }

    /**
     * default falls through to case 0, so unknown codes give UNPLAY.
     */
    public static MessagePlayStatus statusOfValue(int value) {
        switch (value) {
            case 1:
                return PLAY;
            case 2:
                return PLAYING;
            default:
            case 0:
                return UNPLAY;
        }
    }

    /**
     * Name lookup is case-sensitive. An unknown name or null makes valueOf throw, which is caught
     * and gives UNPLAY.
     */
    public static MessagePlayStatus statusOfValue(String value) {
        try {
            return MessagePlayStatus.valueOf(value);
        } catch (Exception ex) {
            return UNPLAY;
        }
    }

}
