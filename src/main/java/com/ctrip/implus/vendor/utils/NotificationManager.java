package com.ctrip.implus.vendor.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.R;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;

/**
 * Builds and posts chat message notifications; one lazily created shared instance.
 */
public class NotificationManager {

    private static NotificationManager instance = null;

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Notifies only for unread messages of the listed content types while the app is in the
     * background; message must not be null.
     */
    public static boolean shouldNotify(Context context, Message message) {
        if (message.getReadStatus() != MessageReadStatus.UNREAD) {
            return false;
        }
        if (PackageManagerUtil.isRunningForeground(context)) {
            return false;
        }
        MessageContent content = message.getContent();
        return content instanceof TextMessage
                || content instanceof ImageMessage
                || content instanceof CardMessage
                || content instanceof LocationMessage
                || content instanceof CustomMessage
                || content instanceof AudioMessage;
    }

    /**
     * One notification slot per partner: the part before the last "@" is hashed, so "abc@x" and
     * "abc@y" both share id "abc".hashCode(). A leading "@" or no "@" hashes the whole string;
     * null maps to 0.
     */
    public int getNotificationId(String partner) {
        if (partner == null) {
            return 0;
        }
        int pos = partner.lastIndexOf("@");
        if (pos <= 0) {
            return partner.hashCode();
        } else {
            return partner.substring(0, pos).hashCode();
        }
    }

    public void showMessageNotification(Context context, Message message) {
        if (message == null) {
            return;
        }
        if (!shouldNotify(context, message)) {
            L.d("message not need notify, return");
            return;
        }
        String title = getNotifyTitle(message);
        String conTitle = MessageUtils.generateMsgConTitle(message);
        Notification notification = buildNotification(context, buildChatIntent(context, message.getConversationType(), message.getPartnerId(), message.getBizType()),
                title, conTitle);
        // Repeat messages from the same partner reuse this id, so they replace rather than stack.
        int notificationId = getNotificationId(message.getPartnerId());
        postNotification(context, notificationId, notification);
    }

    /**
     * Single chats fall back from the contact's nick to StringUtils.encryptUID of the partner id;
     * group chats use the conversation title; other types yield null.
     */
    private String getNotifyTitle(Message message) {
        String notifyTitle = null;
        if (message.getConversationType() == ConversationType.SINGLE) {
            Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(message.getPartnerId());
            if (contact != null) {
                notifyTitle = contact.getNick();
            }
            if (TextUtils.isEmpty(notifyTitle)) {
                notifyTitle = StringUtils.encryptUID(message.getPartnerId());
            }
        } else if (message.getConversationType() == ConversationType.GROUP) {
            Conversation conversation = ConversationUtils.getConFromMessage(message);
            if (conversation != null) {
                notifyTitle = conversation.getTitle();
            }
        }
        return notifyTitle;
    }

    private Notification buildNotification(Context context, PendingIntent _contentIntent, String notifyTitle, String conTitle) {
        Notification notification = null;
        // Three API ranges, each with its own builder; API 22 matches the first branch because it
        // is checked first. Below API 16 nothing matches and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true);
            // Only this branch sets the timestamp explicitly.
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(notifyTitle);
            builder.setContentText(conTitle);
            builder.setSmallIcon(R.drawable.implus_ic_notify_default);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(_contentIntent);
            notification = builder.build();
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentTitle(notifyTitle);
            builder.setContentText(conTitle);
            builder.setSmallIcon(R.drawable.implus_ic_notify_default);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(_contentIntent);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a channel id is required; "channel_im" must already be registered or the
            // notification is not shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_im");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.implus_ic_notify_default);
            builder.setContentTitle(notifyTitle);
            builder.setContentText(conTitle);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(_contentIntent);
            notification = builder.build();
        }
        return notification;
    }

    private static PendingIntent buildChatIntent(Context context, ConversationType type, String partner, String bizType) {
        // Returns null on missing inputs, so the notification then opens nothing when tapped.
        if (context == null || type == null || TextUtils.isEmpty(partner)) {
            return null;
        }
        Intent intent = new Intent(context, VendorChatActivity.class);
        intent.putExtra("CONVERSATION_TYPE", type.getValue());
        intent.putExtra("PARTNER_ID", partner);
        // Parameters read by VendorChatActivity to open the conversation directly.
        intent.putExtra("PARAM_TYPE", 2);
        intent.putExtra("bizType", bizType);
        // NEW_TASK is needed because the activity starts from a notification, outside any existing
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code is always 0, so each new intent cancels the previous PendingIntent; older
        // notifications then open the latest partner's chat.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void postNotification(Context context, int notificationId, Notification notification) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes the old entry before reposting, so an updated notification
        // alerts again.
        manager.cancel(notificationId);
        manager.notify(notificationId, notification);
    }
}
