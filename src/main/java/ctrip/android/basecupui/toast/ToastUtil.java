/*
 * Shows a short toast by passing the message straight to CommonUtil.showToast.
 */
package ctrip.android.basecupui.toast;

import ctrip.android.basebusiness.utils.CommonUtil;

/**
 * Short message toasts, shown on the main thread in the app's toast style.
 */
public class ToastUtil {

    public static void show(String message) {
        CommonUtil.showToast(message);
    }
}
