/*
 * Makes the whole privacy-policy text in the update dialog tappable. A tap tells the dialog's
 * listener the dialog is closing, then opens the link in whatever app handles ACTION_VIEW for that
 * URI.
 */
package app.shell;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    public final UpdateDialogFragment fragment;
    public final String url;

    public LinkSpan(final UpdateDialogFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Only the underline is turned off. Colour comes from a separate span the dialog sets on
        // the same text.
        paint.setUnderlineText(false);
    }
    @Override
    public void onClick(View view) {
        UpdateDialogFragment.UpdateDialogListener listener = fragment.listener;
        if (listener != null) {
            listener.onDialogClosed();
        }
        String realURL = (url.startsWith("http://") || url.startsWith("https://"))
            ? url : "https://" + url;
        Uri uri = Uri.parse(realURL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK lets the viewer start even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.getContext().startActivity(intent);
    }
}
