/*
 * Builds a modal notification dialog from a fixed layout that has a container for a caller's view
 * and a close image. If the context is not an Activity, the current Activity from
 * FoundationContextHolder is used; a null context leaves the dialog unbuilt, and show does
 * nothing. Call setCustomerView before show. Closing through the image discards the dialog, so
 * each instance can be shown until that first close.
 */
package ctrip.android.basecupui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ctrip.android.basecupui.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * 通知提醒框
 */
public class CtripNotificationDialog {
    private static final String tag = "CtripNotificationDialog";
    private Dialog dialog;
    private LinearLayout customerRootLayout;
    private boolean isCancelable = false;
    private ImageView closeImg;
    private Context context;

    /**
     * Dialogs need an Activity window, which is why a non-Activity context is swapped for the
     * current Activity.
     */
    public CtripNotificationDialog(Context context) {
        if (!(context instanceof Activity)) {
            context = FoundationContextHolder.getCurrentActivity();
        }
        this.context = context;
        init();
    }

    private CtripNotificationDialog init() {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog(context, R.style.CtripAlertDialogStyle);

            View contentView = inflater.inflate(R.layout.basecupui_ctrip_notification_dialog_layout, null);


            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customerRootLayout = (LinearLayout) contentView.findViewById(R.id.customer_root);
            int screenW = DeviceUtil.getScreenWidth();
            // The content area is at least 0.4 of the screen width tall, e.g. 432 px on a 1080 px
            // wide screen.
            customerRootLayout.setMinimumHeight((int) (0.4 * screenW));


            closeImg = (ImageView) contentView.findViewById(R.id.close_img);

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nulling the field after dismiss makes later show() calls do nothing.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });

            dialog.setContentView(contentView);
            // The back key and outside touches both leave the dialog open, so the close image is
            // the only built-in way to dismiss it.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(false);

            setDialogSize(dialog);

        }
        return this;
    }

    /**
     * Dialog大小由屏幕大小自动设置
     */
    private void setDialogSize(Dialog dialog) {
        try {
            Window window = dialog.getWindow();
            int screenW = DeviceUtil.getScreenWidth();
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is 0.8 of the screen width, e.g. 864 px on a 1080 px screen; any failure
            // leaves the style's default width.
            params.width = (int) (0.8 * screenW);
            window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置自定义view
     *
     * @param customView
     */
    public void setCustomerView(View customView) {
        if (customView != null) {
            // Views are appended to the container, so each call adds another view below the
            // earlier ones.
            customerRootLayout.addView(customView);
        }
    }

    public void show() {
        try {
            // Exceptions thrown by show, such as a window failure, are printed and swallowed.
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
