/*
 * Builds a notice that a message was withdrawn, using a received packet whose body is JSON. The
 * constructor reads who acted, who sent the message and when, marks the stored message with a
 * revoke status and saves it. It then loads that message's conversation and swaps in the updated
 * message when it is the conversation's last one.
 */
package ctrip.android.imlib.nodb.sdk.model;

import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.jivesoftware.smack.packet.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class IMRevokeMessageNotification {

    /**
     * 撤回的消息
     */
    public IMMessage message;

    /**
     * 操作人Id
     */
    public String fromUserId;

    /**
     * 消息的发送者
     */
    public String messageFromUserId;

    /**
     * 操作时间戳
     */
    public long timestamp;

    /**
     * 消息撤回通知所在的会话
     */
    public IMConversation conversation;


    public IMRevokeMessageNotification(Message tcpMessage, IMMessage dbMessage) {
        try {
            // If the body is not valid JSON the exception is swallowed, leaving every field,
            // including message, null or zero.
            JSONObject json = new JSONObject(tcpMessage.getBody());
            fromUserId = json.optString("operator");
            messageFromUserId = json.optString("from");
            timestamp = json.optLong("createTime");

            String currentAccount = IMLoginManager.instance().currentAccount();
            // The current account is tested before "system", so an operator of "SYSTEM" sets
            // SYSTEM_REVOKE unless it also equals the current account.
            if (fromUserId.equalsIgnoreCase(currentAccount)) {
                dbMessage.setSendStatus(MessageSendStatus.SELF_REVOKE);
            } else if (fromUserId.equalsIgnoreCase("system")) {
                dbMessage.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
            } else {
                dbMessage.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
            }
            message = dbMessage;
            CTChatMessageDbStore.instance().insertMessage(dbMessage);
            //需要更新会话内容
            conversation = CTChatConversationDbStore.instance().conversationInfo(dbMessage.getPartnerJId(), true);
            IMMessage lastMessage = conversation.getChatMessage();
            // Message ids are compared ignoring case.
            if (lastMessage != null && lastMessage.getMessageId().equalsIgnoreCase(message.getMessageId())) {
                conversation.setChatMessage(message);
            }

        } catch (JSONException e) {
        }
    }
}
