/*
 * Maps voice-call end-status codes to the text shown to the caller or receiver and to per-status
 * flags. Each constant carries caller and receiver labels, a redial flag, a duration flag, its
 * status code and optional custom texts for each side. getTypeFromCode and getCustomType parse a
 * code string into a constant, falling back to UNKNOWN, and getText joins the chosen label with
 * the call duration when the status shows one.
 */
package ctrip.android.imlib.nodb.sdk.implus;

import android.text.TextUtils;

/**
 * 通话状态消息类型
 */
public enum VoIPMessageType {
    /**
     * Argument order: callerText, receiverText, canRedial, showDuration, statusCode,
     * callerCustomText, receiverCustomText.
     */
    CANCEL("已取消", "对方已取消", true, false, "101","",""),              //呼叫取消，接听方提示“对方已取消”
    INTERRUPT("通话中断", "通话中断", true, true, "102", "", ""),                     //双方提示“通话中断”，通话时长
    FINISH("通话时长", "通话时长", true, true, "103", "", ""),                        //双方页面提示：“通话时长”
    RECEIVER_LOGOUT("已取消", "对方已取消", true, false, "104", "", "对方曾尝试与你语音通话，但没有成功接通"),
    RECEIVER_BUSY("对方忙线中", "对方已取消", true, false, "105", "", ""),             //接听方正忙线中
    RECEIVER_REJECT("对方已拒绝", "已拒绝", true, false, "106", "", ""),           //接听方拒接，呼叫方收到状态后提示“对方已拒绝”
    RECEIVER_NO_ECHO("对方未接听", "对方已取消", true, false, "107", "", "对方曾尝试与你语音通话，但没有成功接通"),     //接听方无响应
    INTERRUPT_BY_OTHER_APP("通话中断", "通话中断", true, true, "108", "通话被其他应用中断", "对方通话被其他应用中断"),  //通话被其他应用中断，双方给出提示
    UNKNOWN("", "", false, false, "201", "", "");

    String callerText;
    String receiverText;
    boolean canRedial;
    boolean showDuration;
    String statusCode;
    String callerCustomText;
    String receiverCustomText;

    VoIPMessageType(String callerText, String receiverText, boolean canRedial, boolean showDuration, String statusCode, String callerCustomText, String receiverCustomText) {
        this.callerText = callerText;
        this.receiverText = receiverText;
        this.canRedial = canRedial;
        this.showDuration = showDuration;
        this.statusCode = statusCode;
        this.callerCustomText = callerCustomText;
        this.receiverCustomText = receiverCustomText;
    }

    /**
     * Resolves only 104, 107 and 108, the codes whose constants have a custom text; every other
     * number becomes UNKNOWN. A null or non-numeric string makes parseInt throw
     * NumberFormatException, which sets 201 and so also yields UNKNOWN.
     */
    public static VoIPMessageType getCustomType(String message) {
        int i;
        try {
            i = Integer.parseInt(message);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            i = 201;
        }

        switch (i) {
            case 108: {
                return INTERRUPT_BY_OTHER_APP;
            }
            case 107: {
                return RECEIVER_NO_ECHO;
            }
            case 104: {
                return RECEIVER_LOGOUT;
            }
            case 201: {
                return UNKNOWN;
            }
            default: {
                return UNKNOWN;
            }
        }
    }

    /**
     * Resolves all eight known codes from 101 to 108, matching each constant's statusCode;
     * example: "106" gives RECEIVER_REJECT, while " 106" fails to parse and gives UNKNOWN.
     */
    public static VoIPMessageType getTypeFromCode(String message) {
        int i;
        try {
            i = Integer.parseInt(message);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            i = 201;
        }

        switch (i) {
            case 108: {
                return INTERRUPT_BY_OTHER_APP;
            }
            case 107: {
                return RECEIVER_NO_ECHO;
            }
            case 104: {
                return RECEIVER_LOGOUT;
            }
            case 106: {
                return RECEIVER_REJECT;
            }
            case 105: {
                return RECEIVER_BUSY;
            }
            case 101: {
                return CANCEL;
            }
            case 102: {
                return INTERRUPT;
            }
            case 103: {
                return FINISH;
            }
            case 201: {
                return UNKNOWN;
            }
            default: {
                return UNKNOWN;
            }
        }
    }

    public boolean canRedial() {
        return canRedial;
    }

    /**
     * Empty for every constant except RECEIVER_LOGOUT, RECEIVER_NO_ECHO and INTERRUPT_BY_OTHER_APP
     * on the sides where they set one.
     */
    public String getCustomText(boolean isCaller) {
        return (isCaller ? callerCustomText : receiverCustomText);
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Duration is appended only for INTERRUPT, FINISH and INTERRUPT_BY_OTHER_APP and only when
     * time is non-empty; example: FINISH with isCaller true and time "05:32" gives callerText, a
     * space, then "05:32", while CANCEL ignores time.
     */
    public String getText(boolean isCaller, String time) {
        String showText = isCaller ? callerText : receiverText;
        if (showDuration && !TextUtils.isEmpty(time)) {
            showText = showText + " " + time;
        }
        return showText;
    }
}
