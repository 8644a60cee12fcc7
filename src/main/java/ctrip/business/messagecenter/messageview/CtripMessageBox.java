/*
 * Declares a horizontal or vertical LinearLayout container that registers itself as a click
 * listener, but its onClick body is empty, so clicks on it currently have no effect.
 */
package ctrip.business.messagecenter.messageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CtripMessageBox extends LinearLayout implements View.OnClickListener {
    public CtripMessageBox(Context context) {
        super(context);
    }

    public CtripMessageBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
    }
}
