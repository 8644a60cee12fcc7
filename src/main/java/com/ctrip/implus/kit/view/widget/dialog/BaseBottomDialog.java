/*
 * A Dialog base class that builds its content in the constructor and styles itself with
 * R.style.BottomContentDialog. It pins its window to the bottom of the screen at full width, with
 * height fitted to the content, and tapping outside cancels it.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ctrip.implus.kit.R;

/**
 * A dialog that rises from the bottom of the screen, as wide as the screen, showing the view its
 * subclass makes (made while the dialog is built, so the subclass's views exist right after).
 */
public abstract class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(Context context) {
        super(context, R.style.BottomContentDialog);
        // This calls the subclass's getDialogView before the subclass constructor runs, so that
        // method cannot rely on fields the subclass sets in its own constructor.
        setContentView(getDialogView(context));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The dialog's content. */
    abstract View getDialogView(Context context);
}
