/*
 * A ClickableSpan that forwards taps to an optional listener. Its text is drawn underlined, in one
 * of two fixed colours chosen by whether the message is the user's own.
 */
package com.ctrip.implus.kit.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable part of a rich text message, underlined, in the colour of the bubble it is in.
 */
public class RichTextClickableSpan extends ClickableSpan {

    private final View.OnClickListener listener;
    private final boolean isMyMsg;

    public RichTextClickableSpan(View.OnClickListener listener, boolean isMyMsg) {
        this.listener = listener;
        this.isMyMsg = isMyMsg;
    }

    @Override
    public void onClick(View widget) {
        // A null listener leaves the span styled but inert.
        if (listener != null) listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(isMyMsg ? 0xFFFFFFFF : 0xFF2C7AFF);
        ds.setUnderlineText(true);
    }
}
