/*
 * Holds a custom view and six DialogHandleEvent callbacks as public fields, matching
 * BaseDialogFragment's callback fields and CustomerDialogFragment's customView.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.view.View;

public class DialogCallBackContainer {

    public View customView;
    public DialogHandleEvent positiveClickCallBack;
    public DialogHandleEvent negativeClickCallBack;
    public DialogHandleEvent singleClickCallBack;
    public DialogHandleEvent onCancelCallBack;
    public DialogHandleEvent onStopCallBack;
    public DialogHandleEvent dismissCallBack;

}
