/*
 * Non-cancelable confirmation dialog that shows either a multi-part layout (receiver avatar,
 * receiver name and a file-size line) or a single line of text, chosen by
 * MultiContentModel.isMultiLayout. showActionDialog builds and shows the dialog for any model, and
 * showNetConfirmDialog wraps plain text in a single-text model. onCreate fills in the chosen
 * layout, optionally relabels the ok button, and routes both buttons to onClick. onClick calls the
 * matching MultiDialogCallback method before dismissing.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Dialog;
import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;

/**
 * 可切换多内容布局与单文本布局的确认Dialog
 */

public class MultiContentDialog extends Dialog implements View.OnClickListener {

    private ImageView receiverImg;
    private TextView receiverName;
    private TextView fileName;

    private Button cancel;
    private Button ok;

    private MultiDialogCallback mCallback;
    private MultiContentModel mModel;
    private TextView singleTextView;

    /**
     * onCreate reads isMultiLayout, receiverName, avatar, fileSize and isGroupChat for the multi
     * layout, textContent for the single layout, and okText for either layout.
     */
    public static class MultiContentModel {
        public String contentType;
        public boolean isMultiLayout;

        public String contentText;
        public String avatar;
        public String receiverName;
        public long fileSize;
        public String okText;
        public boolean isGroupChat;

        public String textContent;
    }

    public MultiContentDialog(Context context, int theme, MultiContentModel model, MultiDialogCallback callback) {
        super(context, theme);
        // Neither the back key nor a touch outside closes the dialog, so the user has to press one
        // of the two buttons.
        setCancelable(false);
        mCallback = callback;
        mModel = model;
    }

    /**
     * Loads mModel.avatar into receiverImg as a circle; an empty URI or a failed load shows the
     * default customer avatar instead.
     */
    private void displayGroupAvatar(boolean isGroupChat) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.implus_common_default_customer_avatar)
                .showImageOnFail(R.drawable.implus_common_default_customer_avatar)
                .setIsCircle(true)
                .build();

        ImageLoaderManager.getInstance().displayImage(mModel.avatar, receiverImg, options);
    }

    public static void showActionDialog(Context context, MultiContentModel model, MultiDialogCallback callback) {
        // With a null context nothing is shown, so neither callback can ever fire.
        if (context == null) {
            return;
        }
        new MultiContentDialog(context, R.style.MultiContentDialog, model, callback).show();
    }

    public static void showNetConfirmDialog(Context context, String content, MultiDialogCallback callback) {
        // Empty text is ignored and no dialog appears.
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        MultiContentModel model = new MultiContentModel();
        model.isMultiLayout = false;
        model.textContent = content;
        showActionDialog(context, model, callback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            if (mCallback != null) {
                mCallback.onCanceled();
            }
            dismiss();
        } else if (id == R.id.dialog_ok) {
            if (mCallback != null) {
                mCallback.onProceed();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.implus_dialog_multi_content);

        View multiContentView = findViewById(R.id.dialog_multi_content);

        singleTextView = FindViewUtils.findView(this, R.id.dialog_text_content);

        // A null model closes the dialog before the buttons are wired, so neither callback fires.
        if (mModel == null) {
            // 容错
            dismiss();
            return;
        }
        if (mModel.isMultiLayout) {
            multiContentView.setVisibility(View.VISIBLE);
            singleTextView.setVisibility(View.GONE);

            receiverImg = findViewById(R.id.dialog_receiver_avatar);
            receiverName = findViewById(R.id.dialog_receiver_name);
            fileName = findViewById(R.id.dialog_send_file_name);

            receiverName.setText(mModel.receiverName);
            displayGroupAvatar(mModel.isGroupChat);
            // The file line is the localised no-size label followed directly by the size as
            // formatted by FileUtil.formatFileSize.
            fileName.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_file_no_size) + FileUtil.formatFileSize(mModel.fileSize));
        } else {
            multiContentView.setVisibility(View.GONE);
            singleTextView.setVisibility(View.VISIBLE);

            singleTextView.setText(mModel.textContent);
        }

        cancel = FindViewUtils.findView(this, R.id.dialog_cancel);
        ok = FindViewUtils.findView(this, R.id.dialog_ok);

        // Without okText, the button keeps the label from the layout.
        if (!TextUtils.isEmpty(mModel.okText)) {
            ok.setText(mModel.okText);
        }

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    public interface MultiDialogCallback {
        void onCanceled();

        void onProceed();
    }
}
