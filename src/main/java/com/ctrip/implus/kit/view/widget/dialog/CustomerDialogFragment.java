/*
 * Shows a caller-supplied customView inside a full-size clickable FrameLayout. The frame forwards
 * taps to the inherited mSpaceClickListener, so taps outside the custom view close the dialog when
 * spaceable, while the custom view is made clickable so its own taps stop there.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class CustomerDialogFragment extends BaseDialogFragment {

    /**
     * Must be set before onCreateView and must carry LayoutParams, otherwise only the empty frame
     * is shown.
     */
    public View customView;

    public static CustomerDialogFragment getInstance(Bundle bundle) {
        CustomerDialogFragment customerDialogFragment = new CustomerDialogFragment();
        customerDialogFragment.setArguments(bundle);
        return customerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        // Re-reads only the tag; the other settings were already applied by super.onCreate.
        DialogModel dialogModel = ((DialogModel.DialogModelBuilder) bundle.getSerializable(TAG))
                .creat();
        if (dialogModel == null) {
            return;
        }

        this.mDialogTag = dialogModel.getTag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = customView;

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setClickable(true);
        frameLayout.setOnClickListener(this.mSpaceClickListener);

        // A view without LayoutParams is never added, giving an empty clickable frame.
        if (rootView == null || rootView.getLayoutParams() == null) {

            return frameLayout;
        } else {

            // addView would throw if the view already had a parent, so an attached view is left
            // where it is.
            if (rootView.getParent() == null) {

                frameLayout.addView(rootView, rootView.getLayoutParams());
            }
            // Being clickable consumes taps on the content so they never reach the frame's space
            // listener.
            rootView.setClickable(true);
            return frameLayout;
        }

    }

}
