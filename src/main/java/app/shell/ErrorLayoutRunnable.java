/*
 * Switches an AgreementDialogFragment from its reminder view to its error panel and fills in the
 * error text from a string resource. It touches views, so it must run on the UI thread.
 */
package app.shell;

import android.view.View;
import android.widget.RelativeLayout;

public class ErrorLayoutRunnable implements Runnable {
    public final AgreementDialogFragment fragment;
    public final int resId;

    public ErrorLayoutRunnable(final AgreementDialogFragment fragment, final int resId) {
        this.fragment = fragment;
        this.resId = resId;
    }
    @Override
    public void run() {
        // The error view keeps its own measured height as a fixed height, so it must already have
        // been laid out. If it has not, the height is 0.
        int measuredHeight = fragment.errorView.getMeasuredHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, measuredHeight);
        fragment.remindLayout.setVisibility(View.INVISIBLE);
        fragment.errorView.setLayoutParams(lp);
        fragment.errorLayout.setVisibility(View.VISIBLE);
        fragment.errorReasonView.setText(fragment.context.getResources().getString(resId));
    }
}
