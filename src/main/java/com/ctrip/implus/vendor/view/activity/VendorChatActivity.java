/*
 * Starts the vendor chat screen and, once it runs, picks the fragment for the kind of chat the
 * launch asked for. The static starters pack a PARAM_TYPE and either a partner id with a
 * conversation type or a positional string array under ARGS. createFragment unpacks the same keys,
 * so the order of strings a starter writes must match the indexes its case reads.
 */
package com.ctrip.implus.vendor.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.kit.view.activity.BaseFragmentActivity;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.SingleChatFragment;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.vendor.view.fragment.VendorGroupChatFragment;

import java.util.Map;

/**
 * The vendor's chat screen. PARAM_TYPE 1 opens the conversation given (CONVERSATION, as the
 * conversation lists do), 2 a stored chat by its partner id and type (as the notifications do); 3, 4 and 5 start a new group chat with a customer (B2C), the platform (B2O)
 * or another business (B2B) with the arguments the caller gives.
 */
public class VendorChatActivity extends BaseFragmentActivity {

    private static final String ARGS = "ARGS";

    public static void startChat(Context context, String partner, ConversationType type) {
        Intent intent = new Intent(context, VendorChatActivity.class);
        intent.putExtra("PARAM_TYPE", 2);
        intent.putExtra("PARTNER_ID", partner);
        // A null type falls back to GROUP, and the type travels as its int value.
        intent.putExtra("CONVERSATION_TYPE", (type == null ? ConversationType.GROUP : type).getValue());
        start(context, intent);
    }

    /** Opens a conversation the caller already holds, by its partner id and type. */
    public static void startChat(Context context, Conversation conversation) {
        // Only the partner id and type are passed, so the screen looks the chat up by id through
        // PARAM_TYPE 2 rather than receiving the Conversation object.
        startChat(context, conversation.getPartnerId(), conversation.getType());
    }

    public static void startChatB2C(Context context, String partner, String orderId, String actionId, String messageId, String title,
                                    String sourceId, String jumpPage, String tagStr, String ext, Map<String, Object> data) {
        // These ten strings, in this order, become a[0] to a[9] in case 3 of createFragment; the
        // map goes last as JSON.
        start(context, 3, partner, orderId, actionId, messageId, title, sourceId, jumpPage, tagStr,
                ext, json(data));
    }

    public static void startChatB2O(Context context, String partner, String orderId, String actionId, String messageId, String title,
                                    String jumpPage, Map<String, Object> data) {
        // Seven strings become a[0] to a[6] in case 4; B2B below uses the same layout under 5.
        start(context, 4, partner, orderId, actionId, messageId, title, jumpPage, json(data));
    }

    public static void startChatB2B(Context context, String partner, String orderId, String actionId, String messageId, String title,
                                    String jumpPage, Map<String, Object> data) {
        start(context, 5, partner, orderId, actionId, messageId, title, jumpPage, json(data));
    }

    private static String json(Map<String, Object> data) {
        // A null or empty map is sent as an empty string, not as "{}".
        return data == null || data.isEmpty() ? "" : JSON.toJSONString(data);
    }

    private static void start(Context context, int paramType, String... args) {
        Intent intent = new Intent(context, VendorChatActivity.class);
        intent.putExtra("PARAM_TYPE", paramType);
        intent.putExtra(ARGS, args);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // NEW_TASK lets a caller start this from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        Intent intent = getIntent();
        String[] a = intent.getStringArrayExtra(ARGS);
        // A missing PARAM_TYPE reads as 2, which the default branch handles together with any
        // unknown value.
        switch (intent.getIntExtra("PARAM_TYPE", 2)) {
            case 3:
                return VendorGroupChatFragment.newInstanceB2C(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9]);
            case 4:
                return VendorGroupChatFragment.newInstanceB2O(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
            case 5:
                return VendorGroupChatFragment.newInstanceB2B(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
            case 1:
                Conversation conversation = intent.getParcelableExtra("CONVERSATION");
                // Without a CONVERSATION extra, or without a partner id in the default branch, no
                // fragment is made and null is returned.
                if (conversation == null) return null;
                // SINGLE conversations get the one-to-one fragment; every other type opens as a
                // group chat.
                return conversation.getType() == ConversationType.SINGLE ? SingleChatFragment.newInstance(conversation)
                        : VendorGroupChatFragment.newInstance(conversation);
            default:
                String partnerId = intent.getStringExtra("PARTNER_ID");
                if (TextUtils.isEmpty(partnerId)) return null;
                // Example: a launch from startChat with SINGLE opens SingleChatFragment by partner
                // id. With a null type the launch stored GROUP, so VendorGroupChatFragment opens.
                int type = intent.getIntExtra("CONVERSATION_TYPE", ConversationType.GROUP.getValue());
                return type == ConversationType.SINGLE.getValue() ? SingleChatFragment.newInstance(partnerId)
                        : VendorGroupChatFragment.newInstance(partnerId);
        }
    }
}
