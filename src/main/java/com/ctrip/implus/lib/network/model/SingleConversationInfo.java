/*
 * Represents a one-to-one conversation entry as the server delivers it and converts it into the
 * SDK's Conversation. toBusinessModel fills the conversation from the entry's own fields plus the
 * logged-in uid from IMPlusAccountManager. It then rebuilds the latest message by filling a
 * SingleMessage from the last-message fields and converting it, so that message follows the same
 * direction and read-status rules as any single-chat message. Status is always OPEN and channel
 * always CTRIP_IM, whatever the fields hold.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

public class SingleConversationInfo {
    /**
     * 会话Jid
     */
    private String partnerJid;
    private String type;
    private String avatar;//头像
    private String name;
    /**
     * 是否屏蔽
     */
    private boolean isBlock;
    /**
     * 会话创建时间
     */
    private long createAt;
    /**
     * bizType is copied both onto the conversation and onto its rebuilt last message.
     */
    private String bizType;

    /**
     * 用户在该会话中未读时间线
     */
    private long unreadTimeline;
    /**
     * 用户在该会话中未读数
     */
    private int unreadCount;
    /**
     * 会话上次更新时间
     */
    private long lastTimestamp;
    /**
     * 最后一条消息的类型
     */
    private int msgType;
    /**
     * 最后一条消息的来源jid
     */
    private String lastMsgSender;
    /**
     * 最后一条消息id
     */
    private long lastMsgId;
    /**
     * 会话最后一条消息内容
     */
    private String lastMessage;
    private String lastMessageId;

    public String getAvatar() {
        return avatar;
    }

    public String getBizType() {
        return bizType;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public String getLastMsgSender() {
        return lastMsgSender;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public String getPartnerJid() {
        return partnerJid;
    }

    public String getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getUnreadTimeline() {
        return unreadTimeline;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public void setLastMsgSender(String lastMsgSender) {
        this.lastMsgSender = lastMsgSender;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartnerJid(String partnerJid) {
        this.partnerJid = partnerJid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUnreadTimeline(long unreadTimeline) {
        this.unreadTimeline = unreadTimeline;
    }


    /**
     * The partner is set from partnerJid as given, without lowercasing at this step.
     */
    public Conversation toBusinessModel() {
        Conversation conversation = new Conversation();
        conversation.setPartnerId(partnerJid);//userid
        // The owner is the logged-in user's uid at the moment of conversion, not a value taken
        // from the payload.
        conversation.setOwnerId(IMPlusAccountManager.getInstance().getUid());//owner
        conversation.setType(ConversationType.SINGLE);
        conversation.setTitle(name);
        conversation.setAvatarUrl(avatar);
        conversation.setChannel(ConversationChannel.CTRIP_IM);
        conversation.setBlock(isBlock);//isBlock
        conversation.setStatus(ConversationStatus.OPEN);
        conversation.setBizType(bizType);
        // lastTimestamp is used twice: as the conversation's last active time and as the last
        // message's creation time.
        conversation.setLastActiveTime(lastTimestamp);//会话最后活跃时间
        conversation.setCreateTime(createAt);//sessionCreateTime
        conversation.setUnReadCount(unreadCount);//unreadCount

        //设置会话中最新的消息
        SingleMessage message = new SingleMessage();
        message.setPartner(partnerJid);
        message.setFromJid(lastMsgSender);
        message.setCreateTime(lastTimestamp);
        // lastMsgId is numeric here and becomes a string id, so 12345 becomes "12345" and a value
        // that was never set becomes "0".
        message.setMsgId(String.valueOf(lastMsgId));
        message.setBizType(bizType);
        message.setMsgType(msgType);
        message.setMessageBody(lastMessage);
        // Read state comes from the unread count: 3 unread marks the last message unread, and 0
        // marks it read. This matters only for received messages, because SingleMessage marks sent
        // ones READ regardless.
        if (unreadCount > 0) {
            message.setIsread(false);
        } else {
            message.setIsread(true);
        }
        //如果是自己发的，toJid为对方jid，否则为自己jid
        if (StringUtils.isEqualsIgnoreCase(lastMsgSender, IMPlusAccountManager.getInstance().getUid())) {
            message.setToJid(partnerJid);
        } else {
            message.setToJid(IMPlusAccountManager.getInstance().getUid());
        }
        // This conversion returns null when no content can be built from lastMessage and msgType.
        // The conversation is still returned, with a null last message.
        Message msg = message.toBusinessModel();
        conversation.setLastMsg(msg);//lastMsg
        return conversation;
    }

    @Override
    public String toString() {
        return "SingleConversationInfo{" +
                "partnerJid='" + partnerJid + '\'' +
                ", type='" + type + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", isBlock=" + isBlock +
                ", createAt=" + createAt +
                ", bizType='" + bizType + '\'' +
                ", unreadTimeline=" + unreadTimeline +
                ", unreadCount=" + unreadCount +
                ", lastTimestamp=" + lastTimestamp +
                ", lastMsgId=" + lastMsgId +
                ", lastMsgSender='" + lastMsgSender + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", msgType=" + msgType +
                '}';
    }
}
