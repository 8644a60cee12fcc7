/*
 * Holds the update dialog fragment. A click first cancels its pending installs and only then
 * dismisses the dialog and finishes the host activity.
 */
package app.shell;

import android.view.View;

/**
 * Cancel button of the update dialog: cancels the installs already started and closes.
 */
public class CancelClickListener implements View.OnClickListener {
    public final UpdateDialogFragment fragment;

    public CancelClickListener(final UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.cancelPendingInstalls();
        fragment.dismissAndFinish();
    }
}
