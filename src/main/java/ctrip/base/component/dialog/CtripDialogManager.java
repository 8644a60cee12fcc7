/*
 * Builds the fragment, attaches the callbacks and the target, records the tag on the activity,
 * then shows the fragment in a new transaction and returns it.
 */
package ctrip.base.component.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Shows the dialog fragment that a CtripDialogExchangeModel describes: a progress fragment for the
 * progress kinds, else the button dialog; callbacks go to the container's handlers and to the
 * target fragment or activity.
 */
public class CtripDialogManager {

    public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
                                                               Fragment targetFragment, Activity activity) {
        // This overload passes no callback container.
        return showDialogFragment(fragmentManager, model, null, targetFragment, activity);
    }

    public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
                                                               CtripDialogCallBackContainer callBacks, Fragment targetFragment, Activity activity) {
        // A missing manager or model shows nothing and returns null, so callers must check the
        // result.
        if (fragmentManager == null || model == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        // The builder travels in the Bundle under CtripBaseDialogFragmentV2.TAG, the key the
        // fragments read back in onCreate.
        bundle.putSerializable(CtripBaseDialogFragmentV2.TAG, model.getBuilder());
        CtripBaseDialogFragmentV2 fragment;
        // The builder's type must not be null, because switching on a null enum throws; SINGLE and
        // EXCUTE fall to the default branch.
        switch (model.getCtripDialogType()) {
            case PROGRESS:
            case CLICKABLE_PROGRESS:
                fragment = CtripProcessDialogFragmentV2.getInstance(bundle);
                break;
            default:
                fragment = CtripHandleInfoDialogFragmentV2.getInstance(bundle);
                break;
        }
        // The callbacks are set as plain fields, not in the Bundle, so they belong to this
        // fragment instance only.
        if (callBacks != null) {
            fragment.positiveClickCallBack = callBacks.positiveClickCallBack;
            fragment.negativeClickCallBack = callBacks.negativeClickCallBack;
            fragment.singleClickCallBack = callBacks.singleClickCallBack;
            fragment.onCancelCallBack = callBacks.onCancelCallBack;
            fragment.dismissCallBack = callBacks.dismissCallBack;
        }
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, 0);
        }
        String tag = model.getTag();
        // The tag is recorded only for a CtripBaseActivity; a null or any other activity skips
        // this step.
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).getDialogFragmentTags().add(tag);
        }
        fragment.show(fragmentManager.beginTransaction(), tag);
        return fragment;
    }
}
