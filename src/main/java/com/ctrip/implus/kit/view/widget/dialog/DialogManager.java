/*
 * Builds and shows a dialog fragment from a DialogModel. The model's builder goes into the
 * fragment's arguments under BaseDialogFragment.TAG, and the dialog type picks the fragment class.
 * Callbacks from the container and the model's compatibility listeners are copied onto the
 * fragment's fields. The fragment is then shown in a new transaction under the model's tag and
 * returned.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows an implus dialog for its model: two buttons or one (HandleInfoDialogFragment), or a
 * progress wheel (CustomerDialogFragment), under the model's tag, with the callbacks given.
 */
public class DialogManager {

    public static BaseDialogFragment showDialogFragment(FragmentManager fragmentManager, DialogModel model,
                                                        DialogCallBackContainer callBacks, Fragment targetFragment, Activity activity) {
        // Returns null without showing anything when there is no fragment manager or model.
        if (fragmentManager == null || model == null) return null;
        DialogModel.DialogModelBuilder builder = model.getBuilder();
        // For a single-button dialog with no positive text, the builder takes the single text as
        // its positive text.
        if (model.getDialogType() == DialogType.SINGLE && model.getPostiveText().length() == 0) {
            builder.setPostiveText(model.getSingleText());
        }
        Bundle bundle = new Bundle();
        // The builder object itself is stored, so it must be Serializable.
        bundle.putSerializable(BaseDialogFragment.TAG, builder);
        BaseDialogFragment fragment;
        if (model.getDialogType() == DialogType.PROGRESS) {
            CustomerDialogFragment progress = CustomerDialogFragment.getInstance(bundle);
            // The progress wheel needs a context: the target fragment's activity when one is
            // attached, otherwise the given activity. With neither, no custom view is set.
            Activity host = targetFragment != null && targetFragment.getActivity() != null ? targetFragment.getActivity() : activity;
            if (host != null) {
                ProgressBar bar = new ProgressBar(host);
                bar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                progress.customView = bar;
            }
            fragment = progress;
        } else {
            fragment = HandleInfoDialogFragment.getInstance(bundle);
        }
        if (callBacks != null) {
            fragment.positiveClickCallBack = callBacks.positiveClickCallBack;
            fragment.negativeClickCallBack = callBacks.negativeClickCallBack;
            fragment.singleClickCallBack = callBacks.singleClickCallBack;
            fragment.onCancelCallBack = callBacks.onCancelCallBack;
            fragment.onStopCallBack = callBacks.onStopCallBack;
            fragment.dismissCallBack = callBacks.dismissCallBack;
            // A single-button dialog with no positive callback uses the single-click callback for
            // its positive button, in line with the text copied above.
            if (model.getDialogType() == DialogType.SINGLE && fragment.positiveClickCallBack == null) {
                fragment.positiveClickCallBack = callBacks.singleClickCallBack;
            }
        }
        // Set even when null, which overwrites anything the fragment already held.
        fragment.compatibilityPositiveListener = model.getCompatibilityPositiveListener();
        fragment.compatibilityNegativeListener = model.getCompatibilityNegativeListener();
        // The target fragment is set with request code 0.
        if (targetFragment != null) fragment.setTargetFragment(targetFragment, 0);
        // show commits the transaction itself, and the commit runs asynchronously, so the returned
        // fragment may not be added yet when this method returns.
        fragment.show(fragmentManager.beginTransaction(), model.getTag());
        return fragment;
    }
}
