package ctrip.base.component.dialog;

/**
 * A dialog button or state callback set through CtripDialogCallBackContainer.
 */
public interface CtripDialogHandleEvent {

    void callBack();
}
