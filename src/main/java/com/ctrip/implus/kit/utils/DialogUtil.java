package com.ctrip.implus.kit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.view.fragment.LoadingDialogFragment;

public class DialogUtil {

    private final Context context;
    private final String dialogContent;
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * An Activity with no text shows the default video-processing message.
     */
    public DialogUtil(Activity context) {
        this.context = context;
        this.dialogContent = "视频处理中...";
    }

    public DialogUtil(Context context, int dialogContent) {
        this.context = context;
        this.dialogContent = context.getString(dialogContent);
    }

    public DialogUtil(Context context, String dialogContent) {
        this.context = context;
        this.dialogContent = dialogContent;
    }

    public void closeProgressDialog() {
        try {
            // This assignment compiles only if LoadingDialogFragment is a Dialog.
            Dialog dialog = loadingDialogFragment;
            if (null != dialog) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        if (loadingDialogFragment == null) {
            // Created lazily and reused afterwards, so the text is fixed at the first show; the
            // message is shown only when the text is non-empty.
            loadingDialogFragment = new LoadingDialogFragment(context,
                    !TextUtils.isEmpty(dialogContent), dialogContent);
        }
        loadingDialogFragment.show();
    }
}
