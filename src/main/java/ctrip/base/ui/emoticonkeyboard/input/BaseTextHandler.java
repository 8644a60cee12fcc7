package ctrip.base.ui.emoticonkeyboard.input;

import android.text.Spannable;
import android.view.KeyEvent;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;

/**
 * A handler of the input panel's text: it sees each key and text change of the input field first,
 * and returns true to consume it.
 */
public abstract class BaseTextHandler {
    protected EmoticonKeyboardTraceManager mTraceManager;

    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        mTraceManager = traceManager;
    }

    public abstract boolean onKeyListener(Spannable spannable, int keyCode, KeyEvent event);

    public abstract boolean onTextChanged(Spannable spannable, int start, int before, int count);

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }
}
