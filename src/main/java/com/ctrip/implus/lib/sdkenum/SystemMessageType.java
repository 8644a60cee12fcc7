package com.ctrip.implus.lib.sdkenum;

/**
 *<b>Description: </b>
 * MESSAGE type
 *<p>
 */

public enum SystemMessageType {
   
    /*
    default
     */
    SYSTEM_DEFAULT(1000),
    /*
    group Chat invite
     */
    MUC_INVITE(1001),
    /*
    group chat quit
     */
    MUC_QUIT(1002),
    /*
    group chat kick
     */
    MUC_KICK(1003),
    /*
    room config changed
     */
    MUC_CONFIG_CHANGED(1004),
    /*
    user config changed
     */
    MUC_MEMBER_CONFIG_CHANGED(1005),
    /*
    room dismiss
     */
    MUC_DISMISS(1006),
    /*
    custom notify
     */
    CUSTOM_NOTIFY(1007),
    /*
    offsite login
     */
    OFFSITE_LOGIN(1008),
    /*
    message revoked
     */
    MESSAGE_REVOKE(1009),

    /**
     * read status
     */
    MAM_READ(1021), //单聊read 是MAM

    /**
     * The codes jump from 1009 to 1021, and then again to 10001 for SYSTEM_TIME.
     */
    MUC_READ(1022), // 群聊 read 是 MUC

    MAM_RECEIPTS(1023),// delivery received

    SYSTEM_TIME(10001),
    ;

    int type;

    SystemMessageType(int type) {
        this.type = type;
    }

    /**
     * SYSTEM_TIME is 10001, not 1010, so a new code in the 1010s would fall into the default. Any
     * unmapped value, including 1000, gives SYSTEM_DEFAULT. To round-trip a new constant, add its
     * case here.
     */
    public static SystemMessageType fromValue(int tmp) {
        switch (tmp) {
            case 1001:
                return MUC_INVITE;
            case 1002:
                return MUC_QUIT;
            case 1003:
                return MUC_KICK;
            case 1004:
                return MUC_CONFIG_CHANGED;
            case 1005:
                return MUC_MEMBER_CONFIG_CHANGED;
            case 1006:
                return MUC_DISMISS;
            case 1007:
                return CUSTOM_NOTIFY;
            case 1008:
                return OFFSITE_LOGIN;
            case 1009:
                return MESSAGE_REVOKE;
            case 10001:
                return SYSTEM_TIME;
            case 1021:
                return MAM_READ;
            case 1022:
                return MUC_READ;
            case 1023:
                return MAM_RECEIPTS;
            case 1000:
            default:
                return SYSTEM_DEFAULT;
        }

    }
    public int getValue() {
        return type;
    }
}
