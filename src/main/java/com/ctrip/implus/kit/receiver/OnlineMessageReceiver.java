package com.ctrip.implus.kit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ctrip.implus.kit.utils.NotificationUtil;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import com.ctrip.implus.lib.utils.StringUtils;

/**
 * Turns an incoming chat message broadcast into a local notification; drops it when the intent or
 * message is missing or no user is logged in.
 */
public class OnlineMessageReceiver extends BroadcastReceiver {

    public OnlineMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (!IMPlusClient.getInstance().isLoggedIn()) return;

        Message message = intent.getParcelableExtra("message");
        if (message == null) return;

        // 系统消息不弹通知
        if (message.getContent() instanceof SystemMessage) {
            SystemMessageType type = ((SystemMessage) message.getContent()).getType();
            if (type == SystemMessageType.MUC_MEMBER_CONFIG_CHANGED ||
                    type == SystemMessageType.MUC_QUIT)
                return;

            if (type == SystemMessageType.OFFSITE_LOGIN){
                return;
            }
            if (type == SystemMessageType.CUSTOM_NOTIFY)
                return;
            if (type == SystemMessageType.MAM_READ) {
                return;
            }
            if (type == SystemMessageType.MUC_READ) {
                return;
            }
            // Every system message ends here, so no system message type ever raises a
            // notification, including the ones tested above.
            return;
        }

        // Only unread messages notify; read ones fall through without a notification.
        if (message.getReadStatus() == MessageReadStatus.UNREAD) {
            String showName = null;
            String uid = message.getPartnerId();

            if (message.getConversationType() == ConversationType.SINGLE) {
                // The boolean flags differ from the group branch only in the first one, which is
                // true for groups.
                if (!NotificationUtil.isAllowNotification(context, uid,
                        false, false, true, message.getContent())) {
                    return;
                }

                IMPlusContactService contactService = IMPlusClient.getService(IMPlusContactService.class);
                Contact contact = contactService.getContact(uid);

                if (contact != null) {
                    showName = contact.getNick();
                } else {
                    // Empty rather than null so the emptiness check below covers both a missing
                    // contact and a blank nick.
                    showName = "";
                }

                // 为空就显示加密后的 UID
                if (TextUtils.isEmpty(showName)) {
                    showName = StringUtils.encryptUID(uid);
                }
            } else if (message.getConversationType() == ConversationType.GROUP) {
                if (!NotificationUtil.isAllowNotification(context, uid, true,
                        false, true, message.getContent())) {
                    return;
                }

                // If the conversation cannot be resolved, showName stays null for group messages,
                // and types other than single or group also notify with a null name.
                Conversation conversation = ConversationUtils.getConFromMessage(message);
                if (conversation != null) {
                    showName = conversation.getTitle();
                }
            }
            NotificationUtil.notificationChatMessage(context, message, showName,
                    MessageUtils.generateMsgConTitle(message),
                    PackageManagerUtil.isRunningForeground(context), "");
        }
    }
}
