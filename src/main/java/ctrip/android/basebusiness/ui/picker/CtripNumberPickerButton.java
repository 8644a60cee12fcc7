/*
 * Ends the picker's repeating increment or decrement when the press that began it finishes. That
 * happens on a lifted finger, a cancelled touch, or a released center or enter key. The picker
 * must first be given through setNumberPicker, and the button's view id decides which repeat is
 * stopped.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import ctrip.android.basebusinessui.R;

/**
 * The up or down button of a CtripSimpleNumberPicker: letting it go stops the repeat that a long
 * press started.
 */
public class CtripNumberPickerButton extends ImageButton {

    private CtripSimpleNumberPicker mNumberPicker;

    public CtripNumberPickerButton(Context context) {
        super(context);
    }

    public CtripNumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripNumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumberPicker(CtripSimpleNumberPicker picker) {
        mNumberPicker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // CANCEL is handled too because the touch can be taken over, for example by a scrolling
        // parent, without an UP ever arriving.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            cancelRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            cancelRepeat();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void cancelRepeat() {
        if (mNumberPicker == null) {
            return;
        }
        // A button whose id is neither increment nor decrement stops nothing.
        if (getId() == R.id.increment) {
            mNumberPicker.cancelIncrement();
        } else if (getId() == R.id.decrement) {
            mNumberPicker.cancelDecrement();
        }
    }
}
