/*
 * Represents a one-to-one chat message from the network and converts it into the SDK's business
 * Message. toBusinessModel reduces the sender and recipient to bare names and lowercases the ids.
 * It picks send or receive direction by comparing the sender with the logged-in uid from
 * IMPlusAccountManager, then builds the content from body and type, returning null when no content
 * results. SingleConversationInfo fills one of these from its last-message fields to produce a
 * conversation's latest message.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class SingleMessage {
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
    private int status;
    //消息类型
    private int msgType;
    //用户已读状态
    private boolean isread;
    //会话对方jid
    private String partner;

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

    public int getMsgType() {
        return msgType;
    }

    public String getPartner() {
        return partner;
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

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    /**
     * Unlike the group Message class, the partner id comes from the separate partner field,
     * lowercased, rather than from fromJid. The conversation type is always SINGLE and the localId
     * is "-1".
     */
    public Message toBusinessModel() {
        Message message = new Message();
        // Both jids pass through parseBareName before use, and the parsed sender is the value
        // compared with the current uid.
        String senderJid = MessageUtils.parseBareName(fromJid);
        String partnerId = MessageUtils.parseBareName(toJid);
        message.setLocalId("-1");
        message.setMessageId(msgId);
        message.setMessageFromId(StringUtils.toLowerCase(senderJid));
        message.setMessageToId(StringUtils.toLowerCase(partnerId));
        message.setThreadId(threadId);
        message.setConversationType(ConversationType.SINGLE);
        message.setPartnerId(StringUtils.toLowerCase(partner));
        // On a case-insensitive match the current user sent the message, so createTime becomes the
        // send time and read status is READ. Otherwise createTime becomes the received time.
        if (StringUtils.isEqualsIgnoreCase(IMPlusAccountManager.getInstance().getUid(), senderJid)) {
            message.setMessageDirection(MessageDirection.SEND);
            message.setSendTime(createTime);
            message.setReadStatus(MessageReadStatus.READ);
        } else {
            message.setMessageDirection(MessageDirection.RECEIVE);
            message.setReceivedTime(createTime);
            // Received single messages take read status from isread: true gives READ and false
            // gives UNREAD. The group Message class instead puts its flag into receipt status.
            message.setReadStatus(isread ? MessageReadStatus.READ : MessageReadStatus.UNREAD);
        }
        message.setBizType(bizType);

        // Content is built last. A null result throws away the filled message and returns null,
        // which is how a conversation can end up with a null last message.
        MessageContent messageContent = MessageUtils.generateMsgContent(messageBody, msgType);
        if (messageContent == null) {
            return null;
        }
        message.setContent(messageContent);
        return message;
    }

    @Override
    public String toString() {
        return "SingleMessage{" +
                "msgId='" + msgId + '\'' +
                ", messageBody='" + messageBody + '\'' +
                ", fromJid='" + fromJid + '\'' +
                ", toJid='" + toJid + '\'' +
                ", threadId='" + threadId + '\'' +
                ", createTime=" + createTime +
                ", subject='" + subject + '\'' +
                ", bizType='" + bizType + '\'' +
                ", status=" + status +
                ", msgType=" + msgType +
                ", isread=" + isread +
                ", partner='" + partner + '\'' +
                '}';
    }
}
