/*
 * Network form of a group conversation, turned by toBusinessModel into the SDK's own Conversation
 * model. The conversion copies ids and display fields and maps the raw int status and the
 * direction string through enums. It takes the last message from the embedded JSON only for
 * finished conversations, otherwise from the local MessageRecord store keyed by gid. It also folds
 * ext, role, vendor role and related order id into one JSON string through
 * ConversationExt.serialExt. It reads the logged-in uid from IMPlusAccountManager, so that manager
 * must be ready before conversion. getLogTraceInfo and toString give compact and longer text forms
 * for logs.
 */
package com.ctrip.implus.lib.network.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.LanguageInfo;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.MessageUtils;

public class Conversation {

    /**
     * Customer uid; it becomes the business conversation's customer uid and is the first value in
     * both log forms.
     */
    private String uid;

    private String venAgentId;

    private String ctripAgentId;

    private String serviceType;

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setCtripAgentId(String ctripAgentId) {
        this.ctripAgentId = ctripAgentId;
    }

    /**
     * Numeric conversation id. toBusinessModel turns it into the business conversation id with
     * String.valueOf, so 12345 becomes "12345" and an unset id becomes "0".
     */
    private long id;

    /**
     * Whether the current user owns the group; both setIsOwner and setOwner write it.
     */
    private boolean isOwner;

    /**
     * Serves as partner id after conversion and as the key for the local latest-message lookup, so
     * a null gid reaches that lookup as it is.
     */
    private String gid;// 会话ID

    private String threadId;

    private String conversationKey;

    private long firstMessageTime;

    private long lastMessageTime;

    private String skillGroupCode;

    private String refId;

    /**
     * Raw status code from the server; it is mapped to ConversationStatus and also kept verbatim
     * in extraInt1 of the business model.
     */
    private int status;

    /**
     * Only stored, printed and returned; toBusinessModel does not read it.
     */
    private int originStatus;

    /**
     * Direction string passed to ConversationDirection.fromValue; getLogTraceInfo writes it under
     * the key "type".
     */
    private String conversationType;

    private String groupTitle;

    private String sessionId;

    private int customerInGroup;// 用户是否在群组中，0：不在，1：在

    private int inGroup;// 0：不在，1：在

    /**
     * Last-active time used only when no last message is found in the JSON or the local store.
     */
    private long lastUpdateTime;

    private String relationOrderId;

    /**
     * Token holder that is turned into a JSON string during conversion, together with the role
     * fields and relationOrderId.
     */
    private ConversationExt ext;

    private LanguageInfo languageInfo;// 会话语言

    // 最后一条消息的json串
    private String lastMessageJsonString;

    private String remark;

    private int star;

    private String displayAvatar;

    private String displayName;

    private String displayUid;

    private String groupAvatar;

    private String vendorRole;

    /**
     * This and b2bTargetUid are copied into extraStr2 and extraStr3 of the business model.
     */
    private String b2bInitUid;

    private String b2bTargetUid;

    /**
     * 0 counts as unset: serialExt leaves it out, and when ext is also null the ext string is
     * empty.
     */
    private int currentConversationRole;

    private String searchMatchUserName;

    public String getB2bInitUid() {
        return b2bInitUid;
    }

    public String getB2bTargetUid() {
        return b2bTargetUid;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public String getConversationType() {
        return conversationType;
    }

    public String getCtripAgentId() {
        return ctripAgentId;
    }

    public int getCurrentConversationRole() {
        return currentConversationRole;
    }

    public int getCustomerInGroup() {
        return customerInGroup;
    }

    public String getDisplayAvatar() {
        return displayAvatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayUid() {
        return displayUid;
    }

    public ConversationExt getExt() {
        return ext;
    }

    public long getFirstMessageTime() {
        return firstMessageTime;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public long getId() {
        return id;
    }

    public int getInGroup() {
        return inGroup;
    }

    public LanguageInfo getLanguageInfo() {
        return languageInfo;
    }

    public String getLastMessageJsonString() {
        return lastMessageJsonString;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getOriginStatus() {
        return originStatus;
    }

    public String getRefId() {
        return refId;
    }

    public String getRelationOrderId() {
        return relationOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public String getSearchMatchUserName() {
        return searchMatchUserName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSkillGroupCode() {
        return skillGroupCode;
    }

    public int getStar() {
        return star;
    }

    public int getStatus() {
        return status;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getUid() {
        return uid;
    }

    public String getVenAgentId() {
        return venAgentId;
    }

    public String getVendorRole() {
        return vendorRole;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setB2bInitUid(String b2bInitUid) {
        this.b2bInitUid = b2bInitUid;
    }

    public void setB2bTargetUid(String b2bTargetUid) {
        this.b2bTargetUid = b2bTargetUid;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public void setCurrentConversationRole(int currentConversationRole) {
        this.currentConversationRole = currentConversationRole;
    }

    public void setCustomerInGroup(int customerInGroup) {
        this.customerInGroup = customerInGroup;
    }

    public void setDisplayAvatar(String displayAvatar) {
        this.displayAvatar = displayAvatar;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayUid(String displayUid) {
        this.displayUid = displayUid;
    }

    public void setExt(ConversationExt ext) {
        this.ext = ext;
    }

    public void setFirstMessageTime(long firstMessageTime) {
        this.firstMessageTime = firstMessageTime;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInGroup(int inGroup) {
        this.inGroup = inGroup;
    }

    /**
     * Writes the same isOwner flag as setOwner, so either accessor name fills it.
     */
    public void setIsOwner(boolean owner) {
        isOwner = owner;
    }

    public void setLanguageInfo(LanguageInfo languageInfo) {
        this.languageInfo = languageInfo;
    }

    public void setLastMessageJsonString(String lastMessageJsonString) {
        this.lastMessageJsonString = lastMessageJsonString;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setOriginStatus(int originStatus) {
        this.originStatus = originStatus;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setRelationOrderId(String relationOrderId) {
        this.relationOrderId = relationOrderId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSearchMatchUserName(String searchMatchUserName) {
        this.searchMatchUserName = searchMatchUserName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSkillGroupCode(String skillGroupCode) {
        this.skillGroupCode = skillGroupCode;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVenAgentId(String venAgentId) {
        this.venAgentId = venAgentId;
    }

    public void setVendorRole(String vendorRole) {
        this.vendorRole = vendorRole;
    }

    /**
     * Builds a fresh business conversation on each call. Most fields are copied one to one; type
     * and channel are fixed, the owner id comes from the current account, and the last message and
     * last-active time are resolved in the steps below.
     */
    public com.ctrip.implus.lib.model.Conversation toBusinessModel() {
        com.ctrip.implus.lib.model.Conversation conversation = new com.ctrip.implus.lib.model.Conversation();
        conversation.setConversationId(String.valueOf(this.id));
        conversation.setConversationKey(this.conversationKey);
        conversation.setThreadId(this.threadId);

        conversation.setSessionId(this.sessionId);
        conversation.setSkillGroupCode(this.skillGroupCode);// 技能组
        conversation.setRefId(this.refId);
        conversation.setPartnerId(this.gid);
        // Reads the current account uid at conversion time, so the owner id reflects whichever
        // account is current when this runs, not anything stored on this object.
        conversation.setOwnerId(IMPlusAccountManager.getInstance().getUid());
        conversation.setCustomerUid(this.uid);// 客户ID
        conversation.setVenAgentId(this.venAgentId);
        conversation.setCtripAgentId(this.ctripAgentId);
        // Type and channel are fixed values here, whatever the server sent.
        conversation.setType(ConversationType.GROUP);
        conversation.setDirection(ConversationDirection.fromValue(this.conversationType));// 正反向
        conversation.setTitle(this.groupTitle);
        conversation.setChannel(ConversationChannel.CTRIP_IM);
        conversation.setFirstMsgTime(this.firstMessageTime);
        conversation.setLastMsgTime(this.lastMessageTime);
        // The mapped status gates the last-message logic below: only FINISH lets the embedded JSON
        // be used at all.
        conversation.setStatus(ConversationStatus.fromValue(this.status));
        conversation.setExtraInt1(this.status);// 原始status
        conversation.setBizType(this.serviceType);
        conversation.setOwner(this.isOwner);// 是否是群主
        conversation.setCustomerInGroup(this.customerInGroup == 1);// 用户是否在群里
        // Only 1 counts as true for both group flags; 0 and any other code give false.
        conversation.setInGroup(this.inGroup == 1);
        conversation.setStar(this.star);
        // Stays null unless the embedded JSON yields a message. Its value then decides both
        // whether the local store is queried and which time becomes the last-active time.
        com.ctrip.implus.lib.model.message.Message lastMessage = null;
        // 只有在会话结束输出代表结算消息时，使用结算消息内容
        if (conversation.getStatus() == ConversationStatus.FINISH && !TextUtils.isEmpty(this.lastMessageJsonString)) {
            // JSON.parseObject reads the string into the network Message model, whose own
            // toBusinessModel then converts it. This step sits in no try block, so a parse
            // exception propagates out of toBusinessModel.
            Message lastMessageModel = JSON.parseObject(this.lastMessageJsonString, Message.class);
            if (lastMessageModel != null) {
                lastMessage = lastMessageModel.toBusinessModel();
                if (lastMessage != null && !TextUtils.isEmpty(lastMessage.getMessageId())) {
                    // 如果能从conversation接口转换出有效的消息内容，就设置结算消息
                    conversation.setLastMsg(lastMessage);
                }
            }
        }
        // 转换不出消息或不是结算状态，就数据库找最后一条
        if (lastMessage == null) {
            // Reached only when no message came from the JSON. A converted message with an empty
            // id skips this lookup: it is not set as lastMsg, but it still supplies the
            // last-active time below.
            lastMessage = MessageRecord.getSharedInstance().getLatestMessage(this.gid);
        }
        // Whichever message was found supplies the last-active time through
        // MessageUtils.getMsgTime. Only a JSON message with an id is stored as lastMsg; a message
        // from the local store is used for the time alone.
        if (lastMessage != null) {
            conversation.setLastActiveTime(MessageUtils.getMsgTime(lastMessage));
        } else {
            // No message from either source, so the time falls back to the server's
            // lastUpdateTime, which stays 0 if the server never set it.
            conversation.setLastActiveTime(this.lastUpdateTime);
        }
        conversation.setExtraStr2(this.b2bInitUid);
        conversation.setExtraStr3(this.b2bTargetUid);
        // Merges tokens, role, vendor role and related order id into one string; serialExt returns
        // the empty string when ext is null and the role is 0.
        conversation.setExt(ConversationExt.serialExt(this.ext, this.currentConversationRole, this.vendorRole, this.relationOrderId));
        conversation.setLanguageInfo(this.languageInfo);
        conversation.setRemark(this.remark);
        conversation.setDisplayName(this.displayName);
        conversation.setDisplayUid(this.displayUid);
        conversation.setDisplayAvatar(this.displayAvatar);
        // The group avatar becomes the business avatar URL, kept apart from displayAvatar.
        conversation.setAvatarUrl(this.groupAvatar);
        conversation.setSearchMatchUserName(searchMatchUserName);
        return conversation;
    }

    /**
     * Compact JSON summary for log traces with the keys uid, sid, gid, status and type;
     * ConversationList joins one of these per entry.
     */
    public String getLogTraceInfo() {
        JSONObject logObj = new JSONObject();
        logObj.put("uid", uid);
        logObj.put("sid", sessionId);
        logObj.put("gid", gid);
        logObj.put("status", status);
        logObj.put("type", conversationType);
        return logObj.toJSONString();
    }

    @Override
    public String toString() {
        // Prints identity, timing, status and display name fields. Language, remark, display uid,
        // group avatar, the B2B uids, the roles and the related order id are not printed, so logs
        // built from this lack those values.
        return "Conversation{" +
                "uid='" + uid + '\'' +
                ", venAgentId='" + venAgentId + '\'' +
                ", ctripAgentId='" + ctripAgentId + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", id=" + id +
                ", isOwner=" + isOwner +
                ", gid='" + gid + '\'' +
                ", threadId='" + threadId + '\'' +
                ", conversationKey='" + conversationKey + '\'' +
                ", firstMessageTime=" + firstMessageTime +
                ", lastMessageTime=" + lastMessageTime +
                ", skillGroupCode='" + skillGroupCode + '\'' +
                ", refId='" + refId + '\'' +
                ", status=" + status +
                ", originStatus=" + originStatus +
                ", conversationType='" + conversationType + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", customerInGroup=" + customerInGroup +
                ", inGroup=" + inGroup +
                ", lastUpdateTime=" + lastUpdateTime +
                ", ext='" + ext + '\'' +
                ", star=" + star +
                ", displayName='" + displayName + '\'' +
                ", dispalyAvatar='" + displayAvatar + '\'' +
                '}';
    }
}
