/*
 * Opens a chat screen of the right kind. startChat packs the conversation into an intent for the
 * activity class that URLHandler names. createFragment reads the intent back and picks the single,
 * system-notice or group chat fragment, built from the conversation or, when there is none, from
 * the partner id. Group is the default type on both sides.
 */
package com.ctrip.implus.kit.view.activity;

import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.GroupChatFragment;
import com.ctrip.implus.kit.view.fragment.NotifyChatFragment;
import com.ctrip.implus.kit.view.fragment.SingleChatFragment;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;

/**
 * The chat screen: a group, single or system-notice chat, opened with the conversation itself
 * (PARAM_TYPE 1, CONVERSATION) or with its partner id and type (PARAM_TYPE 2, PARTNER_ID,
 * CONVERSATION_TYPE), as notifications open it.
 */
public class ChatActivity extends BaseFragmentActivity {

    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final String CONVERSATION = "CONVERSATION";
    public static final String PARTNER_ID = "PARTNER_ID";
    public static final String CONVERSATION_TYPE = "CONVERSATION_TYPE";

    public static void startChat(Context context, Conversation conversation) {
        if (context == null || conversation == null) return;
        // the chat screen the app names (URLHandler), e.g. the vendor's
        Intent intent = new Intent().setClassName(context, URLHandler.getInstance().getChatActivityClassName());
        // Mode 1 tells createFragment to read the parcelled conversation.
        intent.putExtra(PARAM_TYPE, 1);
        intent.putExtra(CONVERSATION, conversation);
        // A conversation with no type is sent as a group chat.
        intent.putExtra(CONVERSATION_TYPE, conversation.getType() == null ? ConversationType.GROUP.getValue() : conversation.getType().getValue());
        // Needed because the given context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        Intent intent = getIntent();
        ConversationType type = ConversationType.fromValue(intent.getIntExtra(CONVERSATION_TYPE, ConversationType.GROUP.getValue()));
        // A missing PARAM_TYPE counts as mode 2, so only an explicit 1 reads the parcelled
        // conversation.
        Conversation conversation = intent.getIntExtra(PARAM_TYPE, 2) == 1 ? intent.getParcelableExtra(CONVERSATION) : null;
        String partnerId = conversation != null ? conversation.getPartnerId() : intent.getStringExtra(PARTNER_ID);
        // There is nothing to open, and returning null makes the base activity finish.
        if (conversation == null && partnerId == null) return null;
        if (type == ConversationType.SINGLE) {
            return conversation != null ? SingleChatFragment.newInstance(conversation) : SingleChatFragment.newInstance(partnerId);
        }
        if (type == ConversationType.SYSTEM_NOTIFY) {
            return conversation != null ? NotifyChatFragment.newInstance(conversation) : NotifyChatFragment.newInstance(partnerId);
        }
        // Any type other than single and system notice opens a group chat.
        return conversation != null ? GroupChatFragment.newInstance(conversation) : GroupChatFragment.newInstance(partnerId);
    }
}
