package com.ctrip.implus.kit.view.widget.emoji;

import java.util.Locale;

/**
 * One picture emoji of the new classic panel: its drawable (the code; -1 stands for the delete
 * key) and the text it is written as, in English and in Chinese.
 */
public class NewClassicEmojiItemInfo {

    private final int code;
    private final String enValue;
    private final String cnValue;

    public NewClassicEmojiItemInfo(int code, String enValue, String cnValue) {
        this.code = code;
        this.enValue = enValue;
        this.cnValue = cnValue;
    }

    public int getCode() {
        return code;
    }

    /** The text of the emoji in the user's language (Chinese or English). */
    public String getValue() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? cnValue : enValue;
    }
}
