/*
 * Shows CTReportView as a bottom sheet and logs each way the sheet closes through CTReportLogUtil.
 * create builds the dialog and wires the view's listener, so the back button and item selection
 * dismiss it and log. A cancel listener logs back-key and outside-touch cancels with separate
 * codes, using a flag set in onBackPressed. show and dismiss swallow exceptions from the base
 * Dialog.
 */
package ctrip.base.ui.report.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.report.CTReportConfig;
import ctrip.base.ui.report.CTReportManager;
import ctrip.base.ui.report.model.CTReportModel;
import ctrip.base.ui.report.util.CTReportLogUtil;

/**
 * 举报弹窗
 */
public class CTReportDialog extends Dialog {
    /**
     * Set in onBackPressed before super runs the cancel, so onCancel sees true; it stays false for
     * outside-touch cancels and is never reset.
     */
    private boolean isFromPhysicalBack;

    public CTReportDialog(@NonNull Context context) {
        super(context);
    }

    public CTReportDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CTReportDialog create(Activity context, final CTReportConfig reportConfig, final boolean isReportUser, final CTReportManager.CTReportCallback callback) {
        final CTReportDialog dialog = new CTReportDialog(context, R.style.CTReportdDialogStyle);
        final CTReportView reportView = new CTReportView(context);
        reportView.setDataParams(reportConfig, isReportUser, callback);
        // The open log is sent when the dialog is created, before it is shown.
        CTReportLogUtil.callLog(reportView.getBaseMap());
        reportView.setReportViewListener(new CTReportView.ReportViewListener() {
            @Override
            public void onBackBtnClick() {
                dialog.dismiss();
                // dismiss does not fire the cancel listener, so this code 1 is not logged twice.
                CTReportLogUtil.backLog(reportView.getBaseMap(), 1);
            }

            @Override
            public void onItemSelected(CTReportModel reportModel) {
                dialog.dismiss();
                CTReportLogUtil.clickItemLog(reportView.getBaseMap(), "" + reportModel.getReportType());
            }
        });
        //设置对话框返回取消事件的监听器
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Code 3 marks a physical back key and code 2 marks any other cancel, such as a
                // touch outside.
                CTReportLogUtil.backLog(reportView.getBaseMap(), dialog.isFromPhysicalBack ? 3 : 2);
            }
        });
        // The content fills the width and wraps its height; with bottom gravity on the window, the
        // view sits at the bottom of the screen.
        dialog.setContentView(reportView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTReportdDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }


    @Override
    public void dismiss() {
        // Any exception from the base dismiss, for example once the host window has gone away, is
        // ignored so callers don't crash.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        isFromPhysicalBack = true;
        super.onBackPressed();
    }

    @Override
    public void show() {
        try {
            // Exceptions from showing, such as a finishing activity, are ignored and the dialog
            // simply doesn't appear.
            super.show();
        } catch (Exception e) {
        }
    }
}
