package ctrip.base.component.dialog;

/**
 * Callback of a single-button or progress dialog, with the button's text or the dialog tag.
 */
public interface CtripSingleDialogFragmentCallBack {

    void onSingleBtnClick(String tag);
}
