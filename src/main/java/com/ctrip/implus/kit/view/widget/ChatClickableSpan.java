/*
 * A clickable text span that passes its click to an optional View.OnClickListener. It draws its
 * text in opaque blue with no underline.
 */
package com.ctrip.implus.kit.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Description :
 * <p>
 * 聊天界面textView 超链接类
 */
public class ChatClickableSpan extends ClickableSpan {

    private View.OnClickListener mListener;

    public ChatClickableSpan(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With no listener, a tap on the span does nothing.
        if (this.mListener != null) {
            this.mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Called after super, so the fixed colour and the removed underline override the default
        // link colour and underline.
        ds.setColor(0xFF007AFF);
        ds.setUnderlineText(false);
    }
}
