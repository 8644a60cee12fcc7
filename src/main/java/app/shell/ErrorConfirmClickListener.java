/*
 * Holds the update dialog fragment. Unlike the cancel listener, it only closes the dialog and its
 * activity and cancels no install.
 */
package app.shell;

import android.view.View;

/**
 * Confirm button of the error panel: closes the dialog and its activity.
 */
public class ErrorConfirmClickListener implements View.OnClickListener {
    public final UpdateDialogFragment fragment;

    public ErrorConfirmClickListener(final UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissAndFinish();
    }
}
