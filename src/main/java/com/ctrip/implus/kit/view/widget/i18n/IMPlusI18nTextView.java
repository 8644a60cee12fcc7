package com.ctrip.implus.kit.view.widget.i18n;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for the implus screens' translated texts.
 */
public class IMPlusI18nTextView extends AppCompatTextView {

    public IMPlusI18nTextView(Context context) {
        super(context);
    }

    public IMPlusI18nTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPlusI18nTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
