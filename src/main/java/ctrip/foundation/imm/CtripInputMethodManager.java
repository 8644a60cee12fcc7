/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Overloads take an
 * EditText alone (using the context in FoundationContextHolder), a Context with an EditText, a
 * Fragment, or an Activity. Showing records the keyboard result as a metric and toggles the
 * keyboard if it was not shown.
 */
package ctrip.foundation.imm;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.UBTLogUtil;

public class CtripInputMethodManager {
    public static void hideSoftInput(EditText mEdittext) {
        Context context = FoundationContextHolder.context;
        CtripInputMethodManager.hideSoftInput(context, mEdittext);
    }

    public static void showSoftInput(EditText mEdittext) {
        Context context = FoundationContextHolder.context;
        CtripInputMethodManager.showSoftInput(context, mEdittext);
    }

    /**
     * Does nothing when the context is null. With a null EditText the service is still looked up
     * but nothing is hidden.
     */
    public static void hideSoftInput(Context mContext, EditText editText) {
        if (mContext == null) return;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        IMMResult result = new IMMResult();
        if (editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, result);
        }
    }

    public static void showSoftInput(Context mContext, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        final IMMResult result = new IMMResult();
        // IMMResult is passed as the result receiver, so it collects the result code the system
        // reports for this request.
        imm.showSoftInput(editText, 0, result);

        //针对第一次直接进入时键盘可能唤不起的问题
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the request. The result code is logged, and any code other
                // than shown or unchanged-shown triggers toggleSoftInput as a second attempt.
                int resusult = result.getResult();
                UBTLogUtil.logMetric("o_common_softInput_result", resusult, null);
                if (resusult == InputMethodManager.RESULT_SHOWN
                        || resusult == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                } else {
                    imm.toggleSoftInput(0, 0);
                }
            }
        }, 500);

        // Focus is requested right after the show request is sent, before the delayed check runs
        // on the view's message queue.
        editText.requestFocus();
    }

    /**
     * Delegates to the Activity overload. A fragment that is not attached returns a null activity,
     * which that overload ignores.
     */
    public static void hideSoftInput(Fragment mFragment) {
        if (mFragment != null) {
            CtripInputMethodManager.hideSoftInput(mFragment.getActivity());
        }
    }

    public static void hideSoftInput(Activity mActivity) {
        if (mActivity == null) return;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        IMMResult result = new IMMResult();
        // Hides only when the input method is active and some view has focus, using that focused
        // view's window token.
        if (mActivity != null && imm.isActive() && mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0, result);
        }
    }
}
