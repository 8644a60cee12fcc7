/*
 * Keeps one shared helper that opens translation editors for localized text views. It can open a
 * full-width edit dialog for a TextView and key, or a popup whose preview button writes a hint
 * back into an II18nView. The helper is created on the first getInstance call. The dialog is
 * rebuilt on every call, while the popup is built once and then reused.
 */
package com.ctrip.ibu.localization.shark.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditPopView;
import com.ctrip.ibu.localization.shark.widget.I18nPopupWindow;
import com.ctrip.ibu.localization.shark.widget.II18nView;

public class I18nViewUtil {

    private static I18nViewUtil instance;

    private SharkEditPopView editDialog;
    private I18nPopupWindow popupWindow;

    private I18nViewUtil() {
    }
    
    public static I18nViewUtil getInstance() {
        if (instance == null) {
            instance = new I18nViewUtil();
        }
        return instance;
    }

    /**
     * Divides pixels by the display density and rounds half up. With density 3.0, 50 px gives 50 /
     * 3 + 0.5 = 17.17, cast to 17.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The widgets use this to decide whether a string is a lookup key. "key.home.title" matches;
     * "Key.x", null and "" do not.
     */
    public boolean isMultiLanKey(String text) {
        return !TextUtils.isEmpty(text) && text.startsWith("key.");
    }

    public void showTranslateDialog(Context context, TextView textView, String i18nKey) {
        // Any exception thrown while building, sizing or showing the dialog is caught and dropped,
        // so the caller gets no sign that nothing appeared.
        try {
            editDialog = new SharkEditPopView(context);
            editDialog.setData(textView, i18nKey);

            // On a 1080 px wide screen at density 3.0 the width is 1080 - 17 = 1063.
            final int width = context.getResources().getDisplayMetrics().widthPixels - px2dip(context, 50);
            final Window window = editDialog.getWindow();
            if (window != null) {
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (editDialog.isShowing()) {
                    return;
                }

                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        editDialog.show();
                    }
                } else {
                    editDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    public void showTranslateDialog(II18nView view) {
        if (popupWindow == null) {
            popupWindow = new I18nPopupWindow(view.getI18nContext());
        }
        popupWindow.showPopupWindow(view);
        // The listener is replaced on every call, so a preview click writes to the most recently
        // passed view and closes the popup. Submit clicks do nothing here.
        popupWindow.setClickLisenter(new I18nPopupWindow.PopupWindowClick() {
            @Override
            public void clickPreview(String hint) {
                view.setPreviewText(hint);
                popupWindow.dismiss();
            }

            @Override
            public void clickSubmit(String content) {
            }
        });
    }
}
