/*
 * Shows and dismisses loading masks for React Native pages: a progress dialog fragment, either
 * clickable or not, and a modeless dialog. The last shown instance of each kind is kept in a
 * static field shared across activities. Each show call therefore dismisses the previous dialog of
 * its kind before replacing the reference. Progress dialogs appear only on FragmentActivity hosts
 * and report their single button through the caller's back callback. clearDialogsForActivity lets
 * an activity drop the references to dialogs it owns.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.base.component.dialog.CtripBaseDialogFragmentV2;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripProcessDialogFragmentV2;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.component.dialog.ModelessDialog;
import ctrip.foundation.util.LogUtil;

public class CRNMaskViewHelper {
    /**
     * The last dialog shown by either progress method. Dismissing it does not clear this field;
     * only clearDialogsForActivity or a later successful show replaces it.
     */
    private static CtripBaseDialogFragmentV2 progressDialogFragment;
    /**
     * The last modeless dialog shown. The dismiss methods leave the reference in place.
     */
    private static ModelessDialog modelessDialog;

    public static void clearDialogsForActivity(Activity activity) {
        // The reference is dropped only when the dialog belongs to this activity, and the dialog
        // itself is not dismissed here.
        if (progressDialogFragment != null
                && progressDialogFragment.getContext() != null
                && progressDialogFragment.getContext() == activity) {
            progressDialogFragment = null;
        }
        if (modelessDialog != null
                && modelessDialog.getActivity() != null
                && modelessDialog.getActivity() == activity) {
            modelessDialog = null;
        }
    }

    public static void dismissModelessDialog(Activity activity, String tag, ReadableMap params, Callback callback) {
        if (modelessDialog != null) {
            modelessDialog.dismiss();
        }
    }

    public static void dismissFragmentBeforeClickableProgress(Activity activity) {
        if (progressDialogFragment != null) {
            progressDialogFragment.dismissSelf();
        }
    }

    public static void dismissFragmentBeforeProgress(Activity activity) {
        if (progressDialogFragment != null) {
            progressDialogFragment.dismissSelf();
        }
    }

    public static void showModelessDialog(Activity activity, String text, ReadableMap options, Callback callback) {
        //先关闭上一个
        if (activity != null) {
            try {
                if (modelessDialog != null) {
                    modelessDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtil.e("error when dismiss old dialog", e);
            }
            modelessDialog = new ModelessDialog(activity);
            modelessDialog.show();
        }
    }

    public static void showClickableProgress(Activity activity, final CRNLoadingPlugin.ProgressParams params, final CRNLoadingPlugin.OnMaskBackCallback backCallback) {
        // The previous progress dialog is dismissed even when the new one cannot be shown because
        // the activity is not a FragmentActivity.
        dismissFragmentBeforeClickableProgress(activity);

        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder exchangeModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CLICKABLE_PROGRESS, "progress_crn");
        // The back key does not close the mask. params.cancelable sets the business cancel flag,
        // and params.text supplies the message shown.
        exchangeModelBuilder.setBackable(false)
                .setBussinessCancleable(params.cancelable)
                .setSpaceable(false)
                .setDialogContext(params.text);
        if (activity instanceof FragmentActivity) {
            FragmentActivity fActivity = (FragmentActivity) activity;
            // The returned fragment is cast to CtripProcessDialogFragmentV2 to attach the button
            // callback. A click calls backCallback.onBack when a callback was given.
            progressDialogFragment = CtripDialogManager.showDialogFragment(fActivity.getSupportFragmentManager(), exchangeModelBuilder.creat(), null, fActivity);
            ((CtripProcessDialogFragmentV2) progressDialogFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String s) {
                    if (backCallback != null) backCallback.onBack();
                }
            });
        }
    }

    public static void showProgress(Activity activity, final CRNLoadingPlugin.ProgressParams params, final CRNLoadingPlugin.OnMaskBackCallback backCallback) {
        // Same flow as showClickableProgress, but with the PROGRESS dialog type.
        dismissFragmentBeforeProgress(activity);

        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder exchangeModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "progress_crn");
        exchangeModelBuilder.setBackable(false)
                .setBussinessCancleable(params.cancelable)
                .setSpaceable(false)
                .setDialogContext(params.text);
        if (activity instanceof FragmentActivity) {
            FragmentActivity fActivity = (FragmentActivity) activity;
            progressDialogFragment = CtripDialogManager.showDialogFragment(fActivity.getSupportFragmentManager(), exchangeModelBuilder.creat(), null, fActivity);
            ((CtripProcessDialogFragmentV2) progressDialogFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String s) {
                    if (backCallback != null) backCallback.onBack();
                }
            });
        }
    }
}
