/*
 * Wires the open button to the update dialog's install sequence and shows the waiting view while
 * that sequence runs.
 */
package app.shell;

import android.view.View;
import android.widget.Button;

/**
 * Open button of the update dialog: swaps the button for the waiting view and starts the
 * installs, which a cancel from now on stops.
 */
public class OpenClickListener implements View.OnClickListener {
    public final UpdateDialogFragment fragment;
    public final Button openButton;
    public final View waitingLayout;

    public OpenClickListener(final UpdateDialogFragment fragment, final Button openButton, final View waitingLayout) {
        this.fragment = fragment;
        this.openButton = openButton;
        this.waitingLayout = waitingLayout;
    }

    @Override
    public void onClick(View view) {
        openButton.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        // The flag is set and the index reset before installNext. So every click starts again from
        // the first install, and a later cancel applies to it.
        fragment.needCancel = true;
        fragment.installIndex = 0;
        UpdateDialogFragment.installNext(fragment);
    }
}
