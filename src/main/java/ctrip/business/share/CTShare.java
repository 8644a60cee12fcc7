/*
 * Asks the data source for the model of the system share type, turns it into plain text and hands
 * it to Android's share chooser. The outcome goes to the result listener. Every path reports
 * exactly once when a result listener is given.
 */
package ctrip.business.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the app's share component (ctrip.business.share), whose share panel hands on to
 * the social apps' SDKs. Here a custom share asks the data source for the system share
 * (CTShareTypeOSMore) model and opens Android's own share chooser with its text, then reports
 * the result to the listener.
 */
public class CTShare {

    public enum CTShareType {
        CTShareTypeQQ,
        CTShareTypeOSMore
    }

    public enum CTShareResult {
        CTShareResultSuccess,
        CTShareResultFail
    }

    public interface CTShareDataSourceListener {
        CTShareModel getShareModel(CTShareType shareType);
    }

    public interface CTShareResultListener {
        void onShareResult(CTShareResult shareResult, CTShareType shareType, String message);
    }

    /**
     * A null context makes every share fail, though the data source is still asked first.
     */
    private final Context context;
    /**
     * Passed back as the message of a successful share.
     */
    private final String businessCode;

    public CTShare(Context context, String businessCode) {
        this.context = context;
        this.businessCode = businessCode;
    }

    public void doCustomShare(CTShareDataSourceListener dataSource, CTShareResultListener resultListener) {
        CTShareType type = CTShareType.CTShareTypeOSMore;
        CTShareModel model = dataSource == null ? null : dataSource.getShareModel(type);
        // A missing data source, a null model or a null context all fail at once with the same
        // message.
        if (model == null || context == null) {
            if (resultListener != null) {
                resultListener.onShareResult(CTShareResult.CTShareResultFail, type, "no share data");
            }
            return;
        }
        StringBuilder text = new StringBuilder();
        // Example: message Hi, an empty url and image pic give the text Hi, a line break, then
        // pic. Empty parts add no blank lines.
        for (String part : new String[]{model.getMessage(), model.getWebpageUrl(), model.getImageUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, model.getTitle());
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
            // Success means the chooser opened, not that the user finished sharing; startActivity
            // gives no such answer.
            if (resultListener != null) {
                resultListener.onShareResult(CTShareResult.CTShareResultSuccess, type, businessCode);
            }
        } catch (Exception e) {
            if (resultListener != null) {
                resultListener.onShareResult(CTShareResult.CTShareResultFail, type, e.getMessage());
            }
        }
    }
}
