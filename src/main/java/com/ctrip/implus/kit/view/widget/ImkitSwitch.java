/*
 * A SwitchCompat that adds nothing beyond its two constructors, so it can be named in layouts and
 * created in code.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch of the implus settings pages.
 */
public class ImkitSwitch extends SwitchCompat {

    public ImkitSwitch(Context context) {
        super(context);
    }

    public ImkitSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
