/*
 * Replaces an UpdateDialogFragment's reminder content with its error panel and shows the text of
 * the given string resource. showErrorMessage posts it to the UI thread.
 */
package app.shell;

import android.view.View;
import android.widget.RelativeLayout;

public class ErrorReasonRunnable implements Runnable {
    public final UpdateDialogFragment fragment;
    public final int resId;
    public ErrorReasonRunnable(final UpdateDialogFragment fragment, final int resId) {
        this.fragment = fragment;
        this.resId = resId;
    }
    @Override
    public void run() {
        // The error panel takes the reminder layout's measured height, so the dialog keeps its
        // size when the panels swap.
        int measuredHeight = fragment.remindLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, measuredHeight);
        fragment.remindLayout.setVisibility(View.INVISIBLE);
        fragment.errorLayout.setLayoutParams(lp);
        fragment.errorLayout.setVisibility(View.VISIBLE);
        fragment.errorReasonView.setText(fragment.getResources().getString(resId));
    }
}
