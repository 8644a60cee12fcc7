package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard through the input method manager.
 */
public class KPSwitchKeyboardUtils {

    public static void showKeyboard(View focusView) {
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
        InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusView, 0);
    }

    public static void showKeyboard(Activity activity) {
        View focusView = activity.getCurrentFocus();
        if (focusView == null) {
            focusView = activity.getWindow().getDecorView();
        }
        showKeyboard(focusView);
    }

    public static void hideKeyboard(Window window) {
        View view = window.getCurrentFocus();
        if (view == null) {
            view = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }
}
