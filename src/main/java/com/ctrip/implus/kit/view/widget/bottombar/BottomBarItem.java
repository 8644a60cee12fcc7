/*
 * A horizontal tab holding a label and a small unread badge, both built in code. setUnreadCount
 * shows the badge only for positive counts and caps its text. setSelected also switches the label
 * between two fixed colours. The constructor calls both so the tab starts unselected and without a
 * badge.
 */
package com.ctrip.implus.kit.view.widget.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a bottom bar: its label, and an unread count beside it; the selected tab is blue.
 */
public class BottomBarItem extends LinearLayout {

    private final TextView textView;
    private final TextView unreadView;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(textView);
        unreadView = new TextView(context);
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        unreadView.setTextColor(Color.WHITE);
        unreadView.setBackgroundColor(0xFFF5594A);
        // The padding is in raw pixels and is not scaled by density.
        unreadView.setPadding(8, 0, 8, 0);
        addView(unreadView);
        setUnreadCount(0);
        setSelected(false);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setUnreadCount(long count) {
        unreadView.setVisibility(count > 0 ? VISIBLE : GONE);
        // Example: a count of 5 shows "5", 150 shows "99+", and 0 or a negative count hides the
        // badge.
        unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void setSelected(boolean selected) {
        // The normal selected state is kept for the view and its children before the label is
        // recoloured.
        super.setSelected(selected);
        textView.setTextColor(selected ? 0xFF2C7AFF : 0xFF333333);
    }
}
