/*
 * A plain holder of five optional callbacks; the manager copies all five, nulls included, onto the
 * fragment it shows.
 */
package ctrip.base.component.dialog;

/**
 * The callbacks that CtripDialogManager hands to the dialog it shows.
 */
public class CtripDialogCallBackContainer {

    public CtripDialogHandleEvent positiveClickCallBack;
    public CtripDialogHandleEvent negativeClickCallBack;
    public CtripDialogHandleEvent singleClickCallBack;
    public CtripDialogHandleEvent onCancelCallBack;
    public CtripDialogHandleEvent dismissCallBack;
}
