/*
 * A fixed set of colours for the calendar: #CCCCCC for disabled text, white for chosen text and
 * #0086f6 as the primary colour. The colours are parsed once for each instance, and the class is
 * Serializable.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.graphics.Color;

import java.io.Serializable;

public class CalendarTheme implements Serializable{

    private final int mDisableTextColor = Color.parseColor("#CCCCCC");
    private final int mChooseTextColor = Color.parseColor("#FFFFFF");
    private final int mPrimaryColor = Color.parseColor("#0086f6");

    protected int getChooseTextColor() {
        return mChooseTextColor;
    }

    protected int getDisableTextColor() {
        return mDisableTextColor;
    }

    protected int getPrimaryColor() {
        return mPrimaryColor;
    }
}
