/*
 * Clickable span for the agreement dialog's user-agreement link. A tap shows the stored agreement
 * text through the fragment and then tells its listener, if any, that the dialog is closing.
 */
package app.shell;

import android.text.style.ClickableSpan;
import android.view.View;

public class UserAgreementSpan extends ClickableSpan {
    public final AgreementDialogFragment fragment;
    public final String agreementText;

    @Override
    public void onClick(View view) {
        // The agreement is shown before the listener is notified. The listener is read from the
        // fragment at tap time and may be null.
        AgreementDialogFragment.showAgreement(fragment, agreementText);
        AgreementDialogFragment.UpdateDialogListener listener = fragment.listener;
        if (listener != null) {
            listener.onDialogClosed();
        }
    }

    public UserAgreementSpan(final AgreementDialogFragment fragment, final String agreementText) {
        this.fragment = fragment;
        this.agreementText = agreementText;
    }
}
