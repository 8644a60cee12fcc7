package com.ctrip.implus.kit.view.widget.emoji;

/**
 * One Unicode emoji of the classic panel, by code point; -1 stands for the delete key.
 */
public class ClassicEmojiItemInfo {

    private final int code;

    public ClassicEmojiItemInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The emoji as text. */
    public String getValue() {
        return code < 0 ? "" : new String(Character.toChars(code));
    }
}
