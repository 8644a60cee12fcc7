package com.ctrip.implus.kit.view.widget.morepanel.report;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;

/**
 * A dialog using the BottomContentDialog style.
 */
public class ReportDialog extends Dialog {
    /**
     * Constructor.
     *
     * @param context The context in which the object of the Dialog should run in.
     */
    public ReportDialog(@NonNull Context context) {
        super(context, R.style.BottomContentDialog);
        setContentView(View.inflate(context, R.layout.implus_layout_report, null));
    }
}
