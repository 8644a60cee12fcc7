/*
 * Button subclass that adds no behaviour. Its three constructors forward to Button, so it can be
 * built in code, inflated from XML, or inflated with a default style attribute.
 */
package ctrip.android.basebusiness.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's plain button.
 */
public class CtripButton extends Button {

    public CtripButton(Context context) {
        super(context);
    }

    public CtripButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
