/*
 * A TextView movement method that passes a touch to the standard link handling only when it lands
 * on a ClickableSpan. Everywhere else it returns false, so the view's own click and long press
 * receive the touch.
 */
package com.ctrip.implus.kit.view.widget;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets a chat bubble's links be tapped while a tap elsewhere on the bubble still reaches the
 * bubble (its click and long press).
 */
public class LinkTextViewMovementMethod extends LinkMovementMethod {

    /**
     * A single shared instance, created on the first call to getInstance.
     */
    private static LinkTextViewMovementMethod instance;

    public static LinkTextViewMovementMethod getInstance() {
        if (instance == null) instance = new LinkTextViewMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The touch is converted into text-layout coordinates by removing the padding and adding
        // the scroll. For example, a touch at x 50 with left padding 20 and no scroll falls at x
        // 30 in the text.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        // Before the text is laid out there is nothing to hit, so the touch is left to the view.
        if (widget.getLayout() == null) return false;
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        // When no link lies under the touch, returning false lets the TextView treat it as an
        // ordinary touch.
        if (links.length == 0) return false;
        return super.onTouchEvent(widget, buffer, event);
    }
}
