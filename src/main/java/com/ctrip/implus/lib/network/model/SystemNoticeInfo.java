/*
 * Holds one system-notice conversation entry from a network response and turns it into the app's
 * Conversation with a last message attached. Setters store values with no checks, and
 * toBusinessModel reads them as they stand. The conversion builds a SingleMessage from the
 * flattened last-message fields and converts that too. Both the owner and the message direction
 * depend on the uid that IMPlusAccountManager reports when the conversion is called.
 */
package com.ctrip.implus.lib.network.model;

import android.text.TextUtils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

public class SystemNoticeInfo {

    private String partnerJid;
    private String type;

    private String avatar;

    private String name;  //名称

    private boolean isBlock;
    /**
     * createAt and lastTimestamp become the conversation's create time and last active time, and
     * lastTimestamp also stamps the last message.
     */
    private long createAt;

    private String bizType;
    /**
     * unreadTimeline is stored and printed by toString, but toBusinessModel does not read it.
     */
    private long unreadTimeline;
    /**
     * unreadCount sets the last message's read flag in toBusinessModel: any positive count marks
     * the message unread.
     */
    private int unreadCount;
    private long lastTimestamp;
    private long lastMsgId;  //消息id
    private String lastMsgSender;
    private String lastMessage;
    private int msgType;
    /**
     * toBusinessModel gives the last message this string id; it does not use the numeric
     * lastMsgId.
     */
    private String lastMessageId;

    public SystemNoticeInfo() {
    }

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

    /**
     * Creates a new Conversation on each call. The conversation is typed SYSTEM_NOTIFY on the
     * CTRIP_IM channel, owned by the current uid, and set to OPEN whatever the response held.
     */
    public com.ctrip.implus.lib.model.Conversation toBusinessModel() {
            com.ctrip.implus.lib.model.Conversation conversation = new com.ctrip.implus.lib.model.Conversation();
            conversation.setPartnerId(partnerJid);
            conversation.setOwnerId(IMPlusAccountManager.getInstance().getUid());
            conversation.setType(ConversationType.SYSTEM_NOTIFY);


            // A null or empty name falls back to partnerJid passed through StringUtils.encryptUID,
            // so a blank name never becomes the title. For example, name "" with partnerJid "p1"
            // gives the result of encryptUID("p1").
            if (!TextUtils.isEmpty(name)){
                conversation.setTitle(name);
            }else {
                conversation.setTitle(StringUtils.encryptUID(partnerJid));
            }
            conversation.setAvatarUrl(avatar);

            conversation.setChannel(ConversationChannel.CTRIP_IM);

            conversation.setBlock(isBlock);
            conversation.setStatus(ConversationStatus.OPEN);

            conversation.setBizType(bizType);
            conversation.setLastActiveTime(lastTimestamp);
            conversation.setCreateTime(createAt);
            conversation.setUnReadCount(unreadCount);
            
            // The last message is rebuilt from the flattened fields, with partnerJid as its
            // partner and lastMessage as its body, as received.
            SingleMessage lastMsg = new SingleMessage();
            lastMsg.setPartner(partnerJid);
            lastMsg.setFromJid(lastMsgSender);
            lastMsg.setCreateTime(lastTimestamp);
            lastMsg.setMsgId(lastMessageId);
            lastMsg.setBizType(bizType);
            lastMsg.setMsgType(msgType);
            lastMsg.setMessageBody(lastMessage);
            // For example, unreadCount 3 marks the message unread, while 0 or a negative count
            // marks it read.
            if (unreadCount > 0){
                lastMsg.setIsread(false);
            }else {
                lastMsg.setIsread(true);
            }
            //消息是否是自己发给对方的
            if (StringUtils.isEqualsIgnoreCase(lastMsgSender,IMPlusAccountManager.getInstance().getUid())){
                // The comparison ignores case, so sender "ABC" with uid "abc" counts as the
                // current user and the message goes to partnerJid. Any other sender gets the
                // current uid as the recipient.
                lastMsg.setToJid(partnerJid);
            }else {
                lastMsg.setToJid(IMPlusAccountManager.getInstance().getUid());
            }
            // The conversation keeps the converted business model of the message, not the
            // SingleMessage itself.
            conversation.setLastMsg(lastMsg.toBusinessModel());

            return conversation;
    }
}
