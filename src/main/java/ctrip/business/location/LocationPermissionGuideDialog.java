/*
 * Builds a guide dialog from an inflated layout that holds an icon, a title, a message, a cancel
 * control and a settings button. The Builder collects the icon resource, the texts and a listener,
 * and create() binds them to the views. The cancel control reports onCanceled and the settings
 * button reports onHandled, each after dismissing the dialog if it is still showing.
 */
package ctrip.business.location;

import android.app.Dialog;
import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class LocationPermissionGuideDialog extends Dialog {
    public LocationPermissionGuideDialog(@NonNull Context context) {
        super(context);
    }

    public LocationPermissionGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters only store values and create() reads them, so a later setter call does not change
     * the texts or icon of a dialog already built. The click handlers read mListener at click
     * time, though, so calling setOnHandleListener again on the same Builder does reach that
     * dialog.
     */
    public static class Builder {
        private Context mContext;
        private int mAlertIconResId;
        private String mAlertTitle;
        private String mAlertMessage;

        private static final float CRITERION_DIALOG_WIDTH = 570;
        private static final float CRITERION_DIALOG_HEIGHT = 650;

        public Builder(Context context) {
            mContext = context;
        }

        private OnGuideDialogHandleListener mListener;

        public LocationPermissionGuideDialog create() {
            final LocationPermissionGuideDialog dialog = new LocationPermissionGuideDialog(mContext, R.style.Location_permission_dialog);
            // Inflated with a null parent, so the root's own layout params are not applied; the
            // size comes from the WRAP_CONTENT params passed to setContentView below.
            View alertDialogLayout = dialog.getLayoutInflater().inflate(R.layout.location_permission_dialog_layout, null);
            // If no icon was set, the resource id is 0, and that clears the background rather than
            // failing.
            alertDialogLayout.findViewById(R.id.alert_icon_iv).setBackgroundResource(mAlertIconResId);
            ((TextView)alertDialogLayout.findViewById(R.id.alert_title_tv)).setText(mAlertTitle);
            ((TextView)alertDialogLayout.findViewById(R.id.alert_message_tv)).setText(mAlertMessage);
            alertDialogLayout.findViewById(R.id.alert_cancel_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only while showing, so the listener still runs if other code
                    // already closed the dialog.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (mListener != null) {
                        mListener.onCanceled();
                    }
                }
            });
            alertDialogLayout.findViewById(R.id.go_to_setting_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (mListener != null) {
                        mListener.onHandled();
                    }
                }
            });

            dialog.setContentView(alertDialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // With both flags off, back presses and outside taps do not close the dialog. Only the
            // two layout controls or code calling dismiss() can close it, and only the controls
            // notify the listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setAlertIcon(int resId) {
            mAlertIconResId = resId;
            return this;
        }

        public Builder setAlertMessage(String msg) {
            mAlertMessage = msg;
            return this;
        }

        public Builder setAlertTitle(String title) {
            mAlertTitle = title;
            return this;
        }

        public Builder setOnHandleListener (OnGuideDialogHandleListener listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnGuideDialogHandleListener {
        void onHandled();
        void onCanceled();
    }
}
