/*
 * Shared constant values for the library: integer message type codes, session mode strings,
 * preference keys, notification channel strings, a colour palette and two arrays of allowed action
 * codes. Nothing here computes anything, so these values matter only through the code that
 * compares against them.
 */
package com.ctrip.implus.lib.utils;

public class Constants {
    public static final String COLLAPSE = "collapse";
    public static final int CON_FROM_SEARCH_FLAG = 1;
    /**
     * Message type codes fall into two ranges. The content types use small values from 0 to 10,
     * and the remaining codes start at 1001, so the two groups never overlap.
     */
    public static final int IM_MSGTYPE_CARD = 2;
    public static final int IM_MSGTYPE_EMOJI = 8;
    public static final int IM_MSGTYPE_FILE = 5;
    public static final int IM_MSGTYPE_LOCATION = 6;
    public static final int IM_MSGTYPE_MAM_READ = 1021;
    public static final int IM_MSGTYPE_MAM_RECEIPTS = 1023;
    public static final int IM_MSGTYPE_MUC_CONFIG = 1004;
    public static final int IM_MSGTYPE_MUC_DISMISS = 1006;
    public static final int IM_MSGTYPE_MUC_INVITE = 1001;
    public static final int IM_MSGTYPE_MUC_KICK = 1003;
    public static final int IM_MSGTYPE_MUC_QUIT = 1002;
    public static final int IM_MSGTYPE_MUC_READ = 1022;
    public static final int IM_MSGTYPE_MUC_USERCONFIG = 1005;
    public static final int IM_MSGTYPE_OFFSITE_LOGIN = 1008;
    public static final int IM_MSGTYPE_TEMPLET = 10;
    /**
     * Negative, so it cannot collide with any defined type code, since all of those are zero or
     * greater.
     */
    public static final int IM_MSGTYPE_UNKNOW = -1;

    public static final String SESSION_MODE_INQUEUE = "INQUEUE";
    public static final String SESSION_MODE_ROBOT = "ROBOT";

    public static final String TAG_NETWORK_CONFIRM = "NotWifiConfirm";
    /**
     * Six RGB hex strings. The final modifier fixes only the array reference, so elements can
     * still be overwritten at runtime.
     */
    public static final String[] starColors = new String[]{"#999999", "#FF8B2B", "#74CA39", "#2BACFF", "#B462F9", "#FF61A3"};

    /**
     * Unlike the other constants this is not final, so any caller can replace the array reference
     * as well as its elements.
     */
    public static String[] AllowActionCodes = new String[]{"NBZ11", "NBZ12", "NBZ13", "NBZ14", "NBZ16", "NBZ17", "NBZ18", "NBZ20",
            "NBZ22", "NBZ23", "NBZ24", "NBZ28", "NBZ27", "NBZ29", "NBZ30", "NBZ31", "NBZ32", "NBZ33", "NBZ34", "NBZ35",
            "NBZ36", "NBZ42", "NBZ43", "NBZ44", "NHT09", "NHT01", "NHT02", "NHT03", "NHT04", "NHT05", "NHT06", "NHT07",
            "NHT08", "CBZ10", "NBZ37", "NBZ38", "NBZ39", "NBZ99"};
    /**
     * Shares NBZ11, NBZ12, NBZ14, NBZ16, NBZ18 and NBZ37 with AllowActionCodes, and otherwise
     * lists CBZ codes absent from that array. It is also non-final.
     */
    public static String[] AllowTranslateActionCodes = new String[]{"CBZ04", "CBZ06", "CBZ15", "CBZ19", "CBZ21", "CBZ28", "CBZ42",
            "NBZ11", "NBZ12", "NBZ14", "NBZ16", "NBZ18", "NBZ37"};
    public static final String IM_CHANNEL_ID = "channel_im";
    public static final String IM_CHANNEL_NAME = "IM咨询消息";
    public static final String IM_CHANNEL_DESC = "您有新消息啦，快去看看吧。";
    public static final int IM_MSGTYPE_AUDIO = 4;
    public static final int IM_MSGTYPE_CUSTOM = 7;
    public static final int IM_MSGTYPE_CUSTOMSYS = 1007;
    public static final int IM_MSGTYPE_IMAGE = 1;
    public static final int IM_MSGTYPE_REMIND = 9;
    public static final int IM_MSGTYPE_REVOKE = 1009;
    public static final int IM_MSGTYPE_TEXT = 0;
    public static final int IM_MSGTYPE_VIDEO = 3;

    public static final String EXPAND = "expand";
    public static final String KEY_SHOW_TRANSLATE_TIP = "show_translate_tip_key";
    public static final String KEY_SHOW_TRANSLATE_TIP_DIALOG = "show_translate_tip_dialog_key";
    public static final String KEY_SPEAKER_MODE = "play_speaker";

    public static final String SESSION_MODE_INSERVICE = "INSERVICE";

}
