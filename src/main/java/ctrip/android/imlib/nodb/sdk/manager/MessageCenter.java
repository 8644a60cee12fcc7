/*
 * Static helpers that hand an incoming IMMessage to the app as an explicit broadcast. getNotifyId
 * derives an integer from a chat key, isVisibleMessage decides whether a content type counts as
 * visible, and notifyMessage packs the message and its flags into an Intent under the key
 * constants declared here.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCardMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCustomMessage;
import ctrip.android.imlib.nodb.sdk.model.IMFileMessage;
import ctrip.android.imlib.nodb.sdk.model.IMImageMessage;
import ctrip.android.imlib.nodb.sdk.model.IMLocationMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMRemindMessage;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.utils.XmppUtil;

public class MessageCenter {

    /**
     * Extra keys written by notifyMessage; whatever reads the broadcast must use the same strings.
     */
    public static final String NOTIFICATION_ID = "id";
    public static final String CHAT_MESSAGE = "message";
    public static final String CHAT_STATUS = "open";
    public static final String CHAT_BLOCK = "block";
    public static final String MESSAGE_VISIBLE = "visible";

    /**
     * Keys that parseBareName reduces to the same string get the same ID, because String.hashCode
     * is deterministic. Distinct chats can still collide on one ID.
     */
    public static int getNotifyId(String key) {
        String chatId = XmppUtil.parseBareName(key);
        return chatId.hashCode();
    }

    /**
     * Only these eight content classes count as visible; null or any other content type yields
     * false.
     */
    public static boolean isVisibleMessage(IMMessageContent content) {
        if (content == null) {
            return false;
        }
        return content instanceof IMTextMessage
                || content instanceof IMImageMessage
                || content instanceof IMRemindMessage
                || content instanceof IMCardMessage
                || content instanceof IMLocationMessage
                || content instanceof IMCustomMessage
                || content instanceof IMAudioMessage
                || content instanceof IMFileMessage;
    }


    public static void notifyMessage(Context context, int id,
                                     boolean open, boolean block,
                                     IMMessage message) {

        // Setting a component on the app's own package makes this an explicit broadcast, delivered
        // only to that receiver class.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.example.vbookingk.receiver.MessageReceiver"));
        intent.setAction(IMSDKConfig.ACTION_CHAT_MESSAGE);
        intent.putExtra(NOTIFICATION_ID, id);
        intent.putExtra(CHAT_MESSAGE, message);
        intent.putExtra(CHAT_STATUS, open);
        intent.putExtra(CHAT_BLOCK, block);
        // The message must be non-null, since visibility is computed from its content here.
        intent.putExtra(MESSAGE_VISIBLE, isVisibleMessage(message.getContent()));
        context.sendBroadcast(intent);
    }
}
