package ctrip.base.ui.emoticonkeyboard.emoticon.bean;

import java.util.List;

/**
 * One tab of the emoticon keyboard as read from the emoticon JSON: its name, the tab pictures
 * (normal and selected) and its emoticons.
 */
public class EmoticonPackage {
    public String name;
    public String coverImgName;
    public String coverSelectImgName;
    public List<Emoticon> emoticons;
}
