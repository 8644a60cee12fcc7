/*
 * Both callbacks receive the dialog's tag, so one screen can tell several dialogs apart.
 */
package ctrip.base.component.dialog;

/**
 * Implemented by the target fragment or activity of a two-button dialog.
 */
public interface CtripHandleDialogFragmentEventBase {

    void onPositiveBtnClick(String tag);

    void onNegtiveBtnClick(String tag);
}
