/*
 * Turns incoming chat messages into system notifications that open ChatActivity.
 * notificationChatMessage builds the notification with buildNotification, which picks a single or
 * group chat PendingIntent by conversation type. It then posts it through sendNotification under
 * getNotifyId(partnerId). The same id keys the PendingIntent request code and cancleNotification,
 * so posting, replacing and cancelling all act on one slot per partner. isAllowNotification is a
 * separate gate that decides whether a message should notify at all.
 */
package com.ctrip.implus.kit.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.PackageManagerUtil;

public class NotificationUtil {
    /**
     * actionText and title are not read; only the partner id and biz type reach the intent, with
     * bizType stored as a String extra.
     */
    private static PendingIntent buildChatIntent(Context context, String partnerId, String bizType, String actionText, String title) {
        Intent notifyIntent = new Intent(context, ChatActivity.class);
        notifyIntent.putExtra("CONVERSATION_TYPE", ConversationType.SINGLE.getValue());
        notifyIntent.putExtra("PARTNER_ID", partnerId);
        notifyIntent.putExtra("PARAM_TYPE", 2);
        notifyIntent.putExtra("bizType", bizType);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from the partner's notify id, so each partner keeps its own
        // PendingIntent and only that partner's newest target replaces it.
        return PendingIntent.getActivity(context, getNotifyId(partnerId), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static PendingIntent buildGroupChatIntent(Context context, String partnerId, String bizType, String actionText, String title) {
        Intent notifyIntent = new Intent(context, ChatActivity.class);
        notifyIntent.putExtra("PARTNER_ID", partnerId);
        notifyIntent.putExtra("PARAM_TYPE", 2);
        notifyIntent.putExtra("CONVERSATION_TYPE", ConversationType.GROUP.getValue());
        try {
            // Unlike the single chat intent, bizType goes in as an int, and text that does not
            // parse falls back to 0.
            notifyIntent.putExtra("bizType", Integer.valueOf(bizType));
        } catch (Exception e) {
            e.printStackTrace();
            notifyIntent.putExtra("bizType", 0);
        }
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the same request code and target class as the single chat intent, so with
        // FLAG_CANCEL_CURRENT a partner's later PendingIntent cancels the earlier one.
        return PendingIntent.getActivity(context, getNotifyId(partnerId), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static Notification buildNotification(Context context, Message message, String title, String notifyDes, String actionText) {
        MessageContent messageContent = message.getContent();
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context);
        String partnerId = message.getPartnerId();
        builder.setTicker(notifyDes);
        builder.setSmallIcon(R.mipmap.implus_ic_search);
        // An empty title falls back to the fixed label "IM Plus".
        builder.setContentTitle(TextUtils.isEmpty(title) ? "IM Plus" : title);
        if (message.getConversationType() == ConversationType.SINGLE) {
            builder.setContentIntent(buildChatIntent(context, partnerId, message.getBizType(), actionText, message.getThreadId()));

        } else if (message.getConversationType() == ConversationType.GROUP) {
            builder.setContentIntent(buildGroupChatIntent(context, partnerId, message.getBizType(), actionText, message.getThreadId()));
        } else {
            // Other conversation types get a tap target only for MUC invite, quit or kick system
            // messages and for CustomSystemMessage, and those open the group chat. Anything else,
            // or null content, gives a notification with no content intent.
            boolean isNeedCreatePendingIntent = false;
            if (messageContent != null) {
                if (messageContent instanceof SystemMessage) {
                    SystemMessage systemMessage = (SystemMessage) messageContent;
                    SystemMessageType systemMessageType = systemMessage.getType();
                    if (systemMessageType == SystemMessageType.MUC_INVITE || systemMessageType == SystemMessageType.MUC_QUIT || systemMessageType == SystemMessageType.MUC_KICK) {
                        isNeedCreatePendingIntent = true;
                    }
                } else if (messageContent instanceof CustomSystemMessage) {
                    isNeedCreatePendingIntent = true;
                }

                if (isNeedCreatePendingIntent) {
                    builder.setContentIntent(buildGroupChatIntent(context, partnerId, message.getBizType(), actionText, message.getThreadId()));
                }
            }
        }

        builder.setContentText(notifyDes);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Only vibration comes from the defaults; sound and lights are set in sendNotification.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        return builder.build();
    }

    public static void cancleNotification(Context context, String partnerId) {
        if (context == null || TextUtils.isEmpty(partnerId)) {
            return;
        }
        // This is the same id used to post, computed from the text before the last '@'.
        int notifyId = getNotifyId(partnerId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyId);
    }

    /**
     * Drops everything from the last '@', e.g. 'abc@12' hashes as 'abc'. A string with no '@', or
     * one starting with it, is hashed whole, and null gives 0.
     */
    public static int getNotifyId(String partnerIdPlusBizType) {
        if (partnerIdPlusBizType == null) {
            return 0;
        }
        int idx = partnerIdPlusBizType.lastIndexOf("@");
        if (idx <= 0) {
            return partnerIdPlusBizType.hashCode();
        } else {
            return partnerIdPlusBizType.substring(0, idx).hashCode();
        }
    }

    public static boolean isAllowNotification
            (Context context, String partnerId, boolean isSystemPushOpen,
             boolean isPlaySilent, boolean enableNotification, MessageContent messageContent) {
        // A foreground app gets no notification at all, before any other check.
        if (PackageManagerUtil.isRunningForeground(context)) {
            //处于前台
            return false;
        }

        // When enableNotification is false, the result is false and the content type is not
        // checked. partnerId, isSystemPushOpen and isPlaySilent are unused.
        if (!enableNotification) {
            return false;
        }

        //判断content
        if (messageContent instanceof TextMessage
                || messageContent instanceof ImageMessage
                || messageContent instanceof CardMessage
                || messageContent instanceof LocationMessage
                || messageContent instanceof CustomMessage
                || messageContent instanceof AudioMessage) {
            // Only these six content types notify; any other type, including null, returns false.
            return true;
        }

        return false;
    }

    public static void notificationChatMessage(Context context, Message message, String title, String actionText, boolean isWiFi, String notifyText) {
        // The arguments go in as (title, actionText, notifyText) against the parameters (title,
        // notifyDes, actionText). So actionText becomes the ticker and body text, while notifyText
        // fills actionText, which the intent builders do not read. isWiFi is unused.
        Notification notification = buildNotification(context, message, title, actionText, notifyText);
        // Posted under the partner-based id, so a newer message replaces the partner's earlier
        // notification instead of stacking.
        sendNotification(context, getNotifyId(message.getPartnerId()), notification, true);
    }

    private static void sendNotification(Context context, int id, Notification notification, boolean isVibrator) {
        // Sets a blue LED blinking one second on and one second off, plus the system default
        // notification sound; isVibrator is not read.
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.sound = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling before notify removes the earlier notification with this id, so the new one
        // is posted fresh.
        manager.cancel(id);
        manager.notify(id, notification);
    }

}
