/*
 * Holds one conversation row as a plain mutable bean: each attribute is a boxed field with its own
 * getter and setter, and no method checks, derives or links values. DaoSession registers this
 * class with ConversationDao, so instances are the objects that DAO reads and writes. The numeric
 * key lives in chatId but is reached only through getConversationId and setConversationId, while
 * chatId2 is a separate string identifier. A field not given a value through a setter or the full
 * constructor stays null.
 */
package com.ctrip.implus.lib.database.model;

/**
 * No equals or hashCode is declared, so two instances holding the same chatId are still distinct
 * objects and are compared by reference in collections.
 */
public class Conversation {
    /**
     * ID
     */
    private Long chatId;
    /**
     * 会话ID
     */
    private String chatId2;
    /**
     * 对端ID
     */
    private String peerId;
    /**
     * 名字
     */
    private String name;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 会话中最后一条消息内容
     */
    private String lastMessage;
    /**
     * 会话中最后一条消息ID
     */
    private String lastMessageId;
    /**
     * 扩展内容
     */
    private String extra;
    /**
     * 备注
     */
    private String remark;
    /**
     * 最后一条消息的发送者
     */
    private String lastSender;
    /**
     * ext has no describing comment and is independent of extra, extraData and extraInfo; each of
     * these four strings has its own accessor pair and is returned exactly as it was set.
     */
    private String ext;
    /**
     * 未读消息数
     */
    private Integer unreadCount;
    /**
     * type is a boxed Integer like every numeric field here, so an unset value is null, and
     * comparing it directly with an int literal unboxes it and throws NullPointerException.
     */
    private Integer type;
    /**
     * 群组名字
     */
    private String groupName;
    /**
     * atName has no describing comment; its setter takes a parameter named content and stores it
     * unchanged.
     */
    private String atName;
    /**
     * 会话排序
     */
    private Integer sortOrder;
    /**
     * createTime, updateTime, lastReadTime, syncTime and lastActiveTime are stored as given; this
     * class fixes no unit for them and keeps no ordering between them.
     */
    private Long createTime;
    private Long updateTime;
    private Long lastReadTime;
    private Long syncTime;
    private String extraData;
    /**
     * unreadNum is separate from unreadCount: setting one leaves the other unchanged, so code that
     * reads both must keep them in step itself.
     */
    private Integer unreadNum;
    private Boolean muted;//是否免打扰
    private Long lastActiveTime;
    private Integer status;
    private Integer priority;
    private Integer role;
    private String draftContent;
    /**
     * top, hidden and archived, like muted, are Boolean objects that stay null until set, so null
     * has to be checked before unboxing to boolean.
     */
    private Boolean top;
    private String icon;
    private String background;
    private Boolean hidden;
    private Boolean archived;
    private String extraInfo;
    private Integer memberCount;
    private Integer subscribeState;
    /**
     * flags is stored and returned as a single Integer; this class does not interpret it.
     */
    private Integer flags;
    /**
     * sourceA, sourceB and sourceC are three independent strings with no rule linking them.
     */
    private String sourceA;
    private String sourceB;
    private String sourceC;

    /**
     * Leaves every field null, including the chatId key, for callers that fill the object through
     * setters.
     */
    public Conversation() {
    }

    public Integer getRole() {
        return role;
    }

    public void setUnreadNum(Integer unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastSender(String lastSender) {
        this.lastSender = lastSender;
    }

    public String getIcon() {
        return icon;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public Long getLastActiveTime() {
        return lastActiveTime;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public Integer getUnreadNum() {
        return unreadNum;
    }

    public String getLastSender() {
        return lastSender;
    }

    /**
     * Sets atName; the parameter name content has no link to the message text held in lastMessage.
     */
    public void setAtName(String content) {
        atName = content;
    }

    public void setDraftContent(String content) {
        draftContent = content;
    }

    /**
     * Stores the value as given; no sorting happens in this class, and a null order stays null.
     */
    public void setSortOrder(Integer order) {
        sortOrder = order;
    }


    /**
     * Writes the String field chatId2 even though the parameter is named chatId; the Long key in
     * chatId changes only through setConversationId or a constructor.
     */
    public void setChatId2(String chatId) {
        chatId2 = chatId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }


    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(Integer type) {
        this.type = type;
    }


    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public String getAtName() {
        return atName;
    }

    public void setSubscribeState(Integer subscribeState) {
        this.subscribeState = subscribeState;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSourceA(String sourceA) {
        this.sourceA = sourceA;
    }

    public String getChatId2() {
        return chatId2;
    }

    public void setSourceB(String sourceB) {
        this.sourceB = sourceB;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setSourceC(String sourceC) {
        this.sourceC = sourceC;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getExt() {
        return ext;
    }

    /**
     * The only setter of the Long field chatId; there is no setChatId, so code that needs the key
     * must use this pair of accessors.
     */
    public void setConversationId(Long chatId) {
        this.chatId = chatId;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setArchived(Boolean achived) {
        archived = achived;
    }

    public String getRemark() {
        return remark;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public Integer getType() {
        return type;
    }

    public void setTop(Boolean top) {
        this.top = top;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setSyncTime(Long syncTime) {
        this.syncTime = syncTime;
    }

    public void setExtraData(String content) {
        this.extraData = content;
    }

    public void setLastReadTime(Long timestamp) {
        this.lastReadTime = timestamp;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public void setLastMessageId(String messageId) {
        this.lastMessageId = messageId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastActiveTime(Long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getSyncTime() {
        return syncTime;
    }


    public String getExtraData() {
        return extraData;
    }

    public Long getLastReadTime() {
        return lastReadTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns chatId, which is null for an object built with the no-arg constructor until
     * setConversationId is called.
     */
    public Long getConversationId() {
        return chatId;
    }

    public Boolean getArchived() {
        return archived;
    }

    public Boolean getMuted() {
        return muted;
    }

    public Boolean getTop() {
        return top;
    }

    public String getBackground() {
        return background;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public Integer getSubscribeState() {
        return subscribeState;
    }

    public Integer getFlags() {
        return flags;
    }

    public String getSourceA() {
        return sourceA;
    }

    public String getSourceB() {
        return sourceB;
    }

    public String getSourceC() {
        return sourceC;
    }

    /**
     * Sets only the chatId key; all other fields start null.
     */
    public Conversation(Long chatId) {
        this.chatId = chatId;
    }

    /**
     * Assigns all forty fields by position, in the order they are declared; because neighbouring
     * parameters often share a type, such as the run of four Long times from createTime to
     * syncTime, an argument passed in the wrong slot still compiles and lands in the wrong field.
     */
    public Conversation(Long chatId, String chatId2, String peerId, String name, String avatar, String lastMessage, String lastMessageId, String extra, String remark, String lastSender, String ext, Integer unreadCount, Integer type, String groupName, String atName, Integer sortOrder, Long createTime, Long updateTime, Long lastReadTime, Long syncTime, String extraData, Integer unreadNum, Boolean muted, Long lastActiveTime, Integer status, Integer priority, Integer role, String draftContent, Boolean top, String icon, String background, Boolean hidden, Boolean archived, String extraInfo, Integer memberCount, Integer subscribeState, Integer flags, String sourceA, String sourceB, String sourceC) {
        this.chatId = chatId;
        this.chatId2 = chatId2;
        this.peerId = peerId;
        this.name = name;
        this.avatar = avatar;
        this.lastMessage = lastMessage;
        this.lastMessageId = lastMessageId;
        this.extra = extra;
        this.remark = remark;
        this.lastSender = lastSender;
        this.ext = ext;
        this.unreadCount = unreadCount;
        this.type = type;
        this.groupName = groupName;
        this.atName = atName;
        this.sortOrder = sortOrder;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.lastReadTime = lastReadTime;
        this.syncTime = syncTime;
        this.extraData = extraData;
        this.unreadNum = unreadNum;
        this.muted = muted;
        this.lastActiveTime = lastActiveTime;
        this.status = status;
        this.priority = priority;
        this.role = role;
        this.draftContent = draftContent;
        this.top = top;
        this.icon = icon;
        this.background = background;
        this.hidden = hidden;
        this.archived = archived;
        this.extraInfo = extraInfo;
        this.memberCount = memberCount;
        this.subscribeState = subscribeState;
        this.flags = flags;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.sourceC = sourceC;
    }
}
