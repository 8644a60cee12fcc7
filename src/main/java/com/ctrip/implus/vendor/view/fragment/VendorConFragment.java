/*
 * Subclasses the kit's ConversationFragment, and its onCreateView only hands off to the parent, so
 * this conversation screen has the same layout and behaviour as the base fragment.
 */
package com.ctrip.implus.vendor.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.view.fragment.ConversationFragment;

/**
 * Conversation Fragment
 */
public class VendorConFragment extends ConversationFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
