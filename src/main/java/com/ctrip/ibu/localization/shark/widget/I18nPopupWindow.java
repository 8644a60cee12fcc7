/*
 * Shows a focusable popup for editing one localized string. showPopupWindow fills it from an
 * II18nView with that view's resolved text and key, then places it just above the view; calling it
 * again while the popup is open closes it. The preview button hands the edited text to the
 * PopupWindowClick registered through setClickLisenter, and the cancel button dismisses the popup.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.ibu.localization.android.R;

public class I18nPopupWindow extends PopupWindow {
    /**
     * Null until setClickLisenter is called, and preview clicks do nothing while it is null.
     */
    private PopupWindowClick callback;
    private EditText etCotent;
    private TextView tvKey;
    private View contentView;

    public I18nPopupWindow(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ibu_base_view_multilan_popwindow, null);
        setContentView(contentView);

        // The width is the screen width in pixels minus 200, so a 1080-pixel-wide display gives an
        // 880-pixel popup.
        setWidth(context.getResources().getDisplayMetrics().widthPixels - 200);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so that the EditText inside can take focus and keyboard input.
        setFocusable(true);

        //  弹出预览界面   确认更改界面   取消按钮
        Button btnPreview = (Button) contentView.findViewById(R.id.tv_preview);
        final Button btnSubmit = (Button) contentView.findViewById(R.id.tv_submit);
        Button btnCancel = (Button) contentView.findViewById(R.id.tv_cancel);
        etCotent = (EditText) contentView.findViewById(R.id.etPopupText);
        tvKey = (TextView) contentView.findViewById(R.id.i18n_dialog_key);

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.clickPreview(etCotent.getText().toString());
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(btnSubmit.getContext(), "修改接口无法使用。。。", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * clickPreview receives the edit field's current content each time the preview button is
     * pressed.
     */
    public interface PopupWindowClick {
        abstract void clickPreview(String str);

        abstract void clickSubmit(String str);
    }

    public void setClickLisenter(PopupWindowClick callback) {
        this.callback = callback;
    }

    public void showPopupWindow(II18nView view) {
        // Acts as a toggle: it opens the popup when hidden and dismisses it when shown.
        if (!isShowing()) {
            String content = view.getI18nText();
            //将要弹出的位置
            int[] location = new int[2];
            view.getI18nView().getLocationOnScreen(location);
            //把默认内容显示到输入界面
            etCotent.setText(view.getI18nText());
            tvKey.setText(view.getI18nKey());
            // Puts the cursor after the loaded text, and is skipped for null or empty content.
            if (!TextUtils.isEmpty(content))
                etCotent.setSelection(content.length());
            // The content is not laid out yet, so it is measured with no size limit to get the
            // height used for placement.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // y is the view's top on screen minus the popup height, so the popup's bottom edge
            // meets the view's top: a view at y=800 with a 300-pixel popup is shown at y=500.
            showAtLocation(view.getI18nView(), Gravity.NO_GRAVITY, location[0], location[1] - getContentView().getMeasuredHeight());
        } else {
            dismiss();
        }
    }
}
