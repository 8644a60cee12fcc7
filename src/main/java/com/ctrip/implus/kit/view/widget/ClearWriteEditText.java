/*
 * An EditText that can shake sideways when setShakeAnimation is called, to flag text that is not
 * accepted.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text input that can shake to show that what was typed is not accepted.
 */
public class ClearWriteEditText extends AppCompatEditText {

    public ClearWriteEditText(Context context) {
        super(context);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShakeAnimation() {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        // The CycleInterpolator with 5 cycles swings the 10-pixel move back and forth, up to 10
        // pixels either way, five times over the one-second animation.
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(1000);
        startAnimation(shake);
    }
}
