/*
 * Checks its inputs, has CTReportDialog.create build the dialog, and shows it.
 */
package ctrip.base.ui.report;

import android.app.Activity;

import ctrip.base.ui.report.model.CTReportModel;
import ctrip.base.ui.report.view.CTReportDialog;

/**
 * Opens the report dialog for a piece of content or a user.
 */
public class CTReportManager {

    /**
     * Hears the reason the user picked; the report itself is sent by the dialog.
     */
    public interface CTReportCallback {
        void onReportSelected(CTReportModel reportModel);
    }

    public static CTReportDialog showReportDialog(Activity activity, CTReportConfig config, boolean isReportUser, CTReportCallback callback) {
        // Returns null without showing anything when there is no activity, the activity is
        // finishing, or config is null. Otherwise it returns the shown dialog, which the caller
        // may dismiss.
        if (activity == null || activity.isFinishing() || config == null) {
            return null;
        }
        CTReportDialog dialog = CTReportDialog.create(activity, config, isReportUser, callback);
        dialog.show();
        return dialog;
    }
}
