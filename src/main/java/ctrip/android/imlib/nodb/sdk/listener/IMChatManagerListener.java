package ctrip.android.imlib.nodb.sdk.listener;

import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMRevokeMessageNotification;

import java.util.List;

/**
 * Callbacks the chat manager raises for incoming messages, read receipts, sync progress, typing
 * notices and revokes.
 */
public interface IMChatManagerListener {
    /**
     * 接收新消息
     * 
     * @param messages
     */
    public void onReceiveMessage(List<IMMessage> messages);

    /**
     * 消息被对方阅读状态回执
     * 
     * @param conversationId
     * @param messageId
     * @param messageReadTime
     */
    public void onReceiveMessageReceipt(String conversationId, String messageId,
                                        long messageReadTime);

    /**
     * 消息同步状态
     * 
     * @param SyncStatusType
     *            同步类型
     * @param status
     *            同步状态
     */
    public void onMessageSyncStatusChange(int SyncStatusType, boolean status);

    /**
     * 对方正在输入的通知
     * 
     * @param action
     * @param conversationId
     * @param toUser
     */
    public void onReceiveTypingMessage(int action, String conversationId, String toUser);

    /**
     * 接收撤回消息通知
     * 
     * @param messageRevokeNotification
     */
    public void onRecvRevokeMessageNotification(IMRevokeMessageNotification messageRevokeNotification);
}
