/*
 * Callbacks from the input bar: each text change with the full current text, and taps on the
 * quick-reply button.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * Hears the input bar's text change and its quick-reply button.
 */
public interface InputBarListener {

    void onTextChange(String text);

    void onQuickReplyClick();
}
