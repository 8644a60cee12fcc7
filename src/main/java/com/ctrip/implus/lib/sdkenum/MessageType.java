/*
 * Message kinds with their int codes in three groups: content types from -1 to 10, system events
 * from 1000 to 1008, and a receipt group from 1021 to 1023. The code is read back only through
 * getValue.
 */
package com.ctrip.implus.lib.sdkenum;

public enum MessageType {
    UNKNOW(-1),
    TEXT(0),
    IMAGE(1),
    CARD(2),
    VIDEO(3),
    AUDIO(4),
    FILE(5),
    LOCATION(6),
    CUSTOM(7),
    EMOJI(8),
    REMIND(9),
    TEMPLETE(10),

    SYSTEM(1000),
    MUC_INVITE(1001),
    MUC_QUIT(1002),
    MUC_KICK(1003),
    MUC_CONFIG(1004),
    MUC_USER_CONFIG(1005),
    MUC_DIMISS(1006),
    CUSTOM_SYSTEM(1007),
    OFFSITE_LOGIN(1008),

    //delivery receipts and read receipts messages
    MAM_READ(1021),
    MUC_READ(1022),
    MAM_RECEIPT(1023);

    final int nativeInt;

    MessageType(int tmpNativeInt) {
        nativeInt = tmpNativeInt;
    }

    /**
     * 取枚举int值
     */
    public int getValue() {
        return nativeInt;
    }
}
