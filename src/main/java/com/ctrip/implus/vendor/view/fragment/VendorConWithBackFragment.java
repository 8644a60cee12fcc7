/*
 * Shows the kit's conversation list inside a vendor layout that carries a back button, and moves
 * the agent-state popup so it clears that button. onCreateView inflates the vendor layout instead
 * of the parent's. After the activity is created, onActivityCreated finds iv_back in that view,
 * makes it visible and makes it finish the host activity. showAtPointLocation picks the popup's
 * right offset from the visibility of the ImageView it is given.
 */
package com.ctrip.implus.vendor.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.kit.view.widget.AgentStatePopupWindow;

/**
 * Conversation Fragment With Back
 */
public class VendorConWithBackFragment extends ConversationFragment{

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This lookup needs the view returned by onCreateView, so it runs after super; if the
        // layout has no iv_back, nothing is wired.
        ImageView imageView = FindViewUtils.findView(getView(), R.id.iv_back);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may already be detached when the click arrives, so
                    // getActivity() can return null.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(com.ctrip.implus.vendor.R.layout.implus_vendor_fragment_con_with_back, container, false);
    }

    @Override
    public void showAtPointLocation(AgentStatePopupWindow agentStatePopupWindow, int[] locations, ImageView imageView) {
        // A visible icon means the back button takes space, so the popup is offset 45dp instead of
        // 10dp, converted to pixels by dp2px.
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            agentStatePopupWindow.showAtRight(rlAgentState, locations, DensityUtils.dp2px(getContext(), 45));
        } else {
            agentStatePopupWindow.showAtRight(rlAgentState, locations, DensityUtils.dp2px(getContext(), 10));
        }
    }

}
