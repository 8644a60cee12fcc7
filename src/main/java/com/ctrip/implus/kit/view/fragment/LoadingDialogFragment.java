/*
 * A Dialog that shows a loading layout with an optional tip line and an optional close button;
 * which ones appear depends on the constructor used. Each constructor sets its flags before
 * calling initView, which reads them once. toggleLoading shows or hides an instance, but only
 * while the related Activity is not finishing. Cancelling the dialog and clicking its close button
 * each notify their own listener.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;

public class LoadingDialogFragment extends Dialog {
    private View contentView;
    private TextView tipView;
    private IconFontView closeView;

    /**
     * Both flags default to off, so the plain constructors show neither the tip nor the close
     * button.
     */
    private boolean tipEnabled = false;
    private boolean closeEnabled = false;

    public OnCloseClickListener closeClickListener;
    private OnDialogCanceled canceledListener;

    public interface OnCloseClickListener {
        void onClose();
    }

    public interface OnDialogCanceled {
        void onCancel();
    }

    public LoadingDialogFragment(Context context) {
        super(context, R.style.Theme_LoadingDialog);
        // A null tip keeps the tip line hidden.
        initView(null);
    }

    public LoadingDialogFragment(Context context, int style) {
        super(context, style);
        initView(null);
    }

    public LoadingDialogFragment(Context context, boolean enabled) {
        super(context, R.style.Theme_LoadingDialog);
        this.closeEnabled = enabled;
        initView(null);
    }

    public LoadingDialogFragment(Context context, boolean tipEnabled, String tip) {
        super(context, R.style.Theme_LoadingDialog);
        this.tipEnabled = tipEnabled;
        initView(tip);
    }

    private void initView(String tip) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.implus_dialog_chat_loading_common, null);
        tipView = contentView.findViewById(R.id.tip);
        closeView = contentView.findViewById(R.id.tv_close);

        // The tip shows only when it is enabled and non-empty. For example, tipEnabled true with
        // "" still hides it.
        if (tipEnabled && !TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }

        if (closeEnabled) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before notifying the listener. dismiss() does not go through cancel(),
                // so canceledListener is not called for this click.
                dismiss();
                if (closeClickListener != null) {
                    closeClickListener.onClose();
                }
            }
        });

        setContentView(contentView);
    }

    public static void toggleLoading(Context context, LoadingDialogFragment loadingDialog, boolean show) {

        try {
            if (show) {
                // Showing requires an Activity context; any other context returns without showing
                // anything.
                if (!(context instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context;
                // When no dialog is passed in, one with the default loading style is built for
                // this activity.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(activity);
                }
                if (activity != null && !activity.isFinishing()) {
                    // Records the owner so that the hide branch can check it later.
                    loadingDialog.setOwnerActivity(activity);
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    Activity ownerActivity = loadingDialog.getOwnerActivity();
                    // Hiding skips dialogs that have no owner activity or whose owner is
                    // finishing; such a dialog stays showing.
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while showing or dismissing is printed and swallowed.
            e.printStackTrace();
        }
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.closeClickListener = listener;
    }

    @Override
    public void cancel() {
        // Dialog routes back presses on a cancelable dialog through cancel(), so the listener runs
        // after the base cancel completes.
        super.cancel();
        if (canceledListener != null) {
            canceledListener.onCancel();
        }
    }

    public void setOnDialogCanceled(OnDialogCanceled listener) {
        this.canceledListener = listener;
    }

}
