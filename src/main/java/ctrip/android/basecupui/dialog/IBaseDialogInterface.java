/*
 * Groups the listener interfaces that dialogs call back on; this one holds only a button click.
 */
package ctrip.android.basecupui.dialog;

/**
 * Callbacks of the basecupui dialogs.
 */
public interface IBaseDialogInterface {

    /**
     * A dialog button was tapped; the dialog closes itself.
     */
    interface IbuttonOnClickListener {
        void onClick();
    }
}
