/*
 * Opens the invite screen with the whole conversation passed as a parcelable extra. It shows the
 * invite fragment built from that conversation, with null as its second argument.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.InviteMemberFragment;
import com.ctrip.implus.lib.model.Conversation;

/**
 * Picks agents to invite into a group chat.
 */
public class InviteMemberActivity extends BaseFragmentActivity {

    private static final String CONVERSATION = "CONVERSATION";

    public static void startInviteActivity(Activity activity, Conversation conversation) {
        // Nothing starts when the activity or the conversation is null.
        if (activity == null || conversation == null) return;
        Intent intent = new Intent(activity, InviteMemberActivity.class);
        intent.putExtra(CONVERSATION, conversation);
        activity.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        Conversation conversation = getIntent().getParcelableExtra(CONVERSATION);
        // Returns null when the conversation extra is missing.
        return conversation == null ? null : InviteMemberFragment.newInstance(conversation, null);
    }
}
