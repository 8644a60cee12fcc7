/*
 * A one-method callback for taps on the button that restarts a finished chat.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * Hears the button that starts a finished chat again.
 */
public interface OnRestartChatBtnClickListener {

    void onRestartChatBtnClick();
}
