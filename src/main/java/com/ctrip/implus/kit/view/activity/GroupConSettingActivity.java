/*
 * Opens the group settings screen with the conversation's partner id as its only extra. The base
 * activity shows the fragment that createFragment builds for that id.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.GroupConSettingFragment;
import com.ctrip.implus.lib.model.Conversation;

/**
 * The settings of a group chat, for the stored conversation of the partner id given.
 */
public class GroupConSettingActivity extends BaseFragmentActivity {

    private static final String PARTNER_ID = "PARTNER_ID";

    /**
     * Nothing starts when either argument is null.
     */
    public static void startGroupSettingActivity(Activity activity, Conversation conversation) {
        if (activity == null || conversation == null) return;
        Intent intent = new Intent(activity, GroupConSettingActivity.class);
        intent.putExtra(PARTNER_ID, conversation.getPartnerId());
        activity.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        String partnerId = getIntent().getStringExtra(PARTNER_ID);
        // Returns null when the intent carries no partner id.
        return partnerId == null ? null : GroupConSettingFragment.newInstance(partnerId);
    }
}
