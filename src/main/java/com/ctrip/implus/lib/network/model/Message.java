/*
 * Represents a group-chat message as it arrives over the network and converts it into the SDK's
 * business message. toBusinessModel splits the sender field into group id and sender id. It
 * compares the sender with the logged-in uid from IMPlusAccountManager to choose send or receive
 * direction, then maps the revoke status onto read or send status and builds the content from body
 * and type. When no content can be built, the whole conversion yields null. toString lists every
 * field for debugging.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageReceiptStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class Message {
    //消息id
    private String msgId;

    //消息体
    private String messageBody;

    //发送者jid
    private String fromJid;

    //接收者jid
    private String toJid;

    //会话id
    private String threadId;

    //消息产生时间
    private long createTime;

    //消息主题
    private String subject;

    /**
     * bizType is copied unchanged into the business message.
     */
    private String bizType;

    //撤回状态：2为撤回，3为系统撤回
    private int status;

    //消息类型
    private int msgtype;

    //用户已读状态
    private boolean isread;

    //targetUserId已读状态
    private boolean isTargetRead;

    public String getBizType() {
        return bizType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getToJid() {
        return toJid;
    }

    public boolean isIsread() {
        return isread;
    }

    public boolean isTargetRead() {
        return isTargetRead;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTargetRead(boolean targetRead) {
        isTargetRead = targetRead;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    /**
     * The localId is fixed at "-1" and the conversation type at GROUP, so every message converted
     * here is treated as group chat.
     */
    public com.ctrip.implus.lib.model.message.Message toBusinessModel() {
        com.ctrip.implus.lib.model.message.Message message = new com.ctrip.implus.lib.model.message.Message();
        // fromJid carries two parts. parseBareName gives the group id, which becomes partnerId,
        // and parseGroupChatSender gives the member who sent the message.
        String conJid = MessageUtils.parseBareName(fromJid);//群id
        String senderJid = MessageUtils.parseGroupChatSender(fromJid);
        // The bare name of toJid becomes the recipient id. Sender and recipient ids are lowercased
        // before they are stored, but the group id is stored exactly as parsed.
        String partnerId = MessageUtils.parseBareName(toJid);
        message.setLocalId("-1");
        message.setMessageId(msgId);
        message.setMessageFromId(StringUtils.toLowerCase(senderJid));
        message.setMessageToId(StringUtils.toLowerCase(partnerId));
        message.setThreadId(threadId);
        message.setConversationType(ConversationType.GROUP);
        message.setPartnerId(conJid);//群聊是群聊id作为partnerId

        // The sender is compared with the current uid, ignoring case. On a match the user sent the
        // message, so createTime becomes the send time and the message counts as read. Otherwise
        // createTime becomes the received time.
        if (StringUtils.isEqualsIgnoreCase(IMPlusAccountManager.getInstance().getUid(), senderJid)) {
            message.setMessageDirection(MessageDirection.SEND);
            message.setSendTime(createTime);
            message.setReadStatus(MessageReadStatus.READ);
        } else {
            message.setMessageDirection(MessageDirection.RECEIVE);
            message.setReceivedTime(createTime);
            // The receive branch sets receipt status from isTargetRead (true gives READ, false
            // gives UNREAD) and leaves read status unset here.
            message.setReceiptStatus(isTargetRead ? MessageReceiptStatus.READ : MessageReceiptStatus.UNREAD);
        }
        // Revoke handling runs after direction is chosen. Status 3 therefore replaces the READ set
        // on the user's own messages with SYSTEM_REVOKE, whoever the sender is.
        if (status == 3) {
            message.setReadStatus(MessageReadStatus.SYSTEM_REVOKE);//系统撤回
        } else if (status == 2) {
            // For status 2 sent by the current user, send status becomes SELF_REVOKE and read
            // status stays READ. For status 2 from anyone else, read status becomes OTHER_REVOKE.
            if (StringUtils.isEqualsIgnoreCase(IMPlusAccountManager.getInstance().getUid(), senderJid)) {
                message.setSendStatus(MessageSendStatus.SELF_REVOKE);//自己撤回
            } else {
                message.setReadStatus(MessageReadStatus.OTHER_REVOKE);//对方撤回
            }
        }
        message.setBizType(bizType);

        // Content is built last. A null result throws away the already-filled message and returns
        // null, so callers must check for null.
        MessageContent messageContent = MessageUtils.generateMsgContent(messageBody, msgtype);
        if (messageContent == null) {
            return null;
        }

        message.setContent(messageContent);
        return message;
    }

    @Override
    public String toString() {
        return "Message{" +
                "msgId='" + msgId + '\'' +
                ", messageBody='" + messageBody + '\'' +
                ", fromJid='" + fromJid + '\'' +
                ", toJid='" + toJid + '\'' +
                ", threadId='" + threadId + '\'' +
                ", createTime=" + createTime +
                ", subject='" + subject + '\'' +
                ", bizType='" + bizType + '\'' +
                ", status=" + status +
                ", msgtype=" + msgtype +
                ", isread=" + isread +
                ", isTargetRead=" + isTargetRead +
                '}';
    }
}
