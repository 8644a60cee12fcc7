package ctrip.base.ui.emoticonkeyboard.emoticon;

import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;

/**
 * Hears a tap on one emoticon of the keyboard.
 */
public interface OnEmoticonClickListener {
    void onEmoticonClick(Emoticon emoticon);
}
