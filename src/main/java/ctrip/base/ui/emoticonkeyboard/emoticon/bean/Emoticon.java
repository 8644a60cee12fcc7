package ctrip.base.ui.emoticonkeyboard.emoticon.bean;

/**
 * One emoticon of the emoticon JSON (ct_emoji_all_stickers.json): its bracketed code as typed in
 * text, its image file name under the emoji folder, and its description.
 */
public class Emoticon {
    public String code;
    public String img;
    public String desc;
}
