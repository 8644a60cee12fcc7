/*
 * Holds one conversation's state as plain fields with a getter and setter for each, and has no
 * logic of its own. It can be built in one step through the full constructor or built empty and
 * then filled through the setters. Every time value is kept as a String and is never parsed here,
 * so any ordering or expiry check depends on the format callers store.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

public class Conversation {

    /**
     * Boxed Long, so it is null after the no-arg constructor; it is separate from conversationID
     * and nothing here keeps the two in step.
     */
    private Long id;
    /**  会话ID  */
    private String conversationID;
    private String name;
    private String avatar;
    /**
     * Stored as a raw int with no range check, as bizType is; an unset value reads back as 0.
     */
    private int chatType;
    /**  会话业务类型  */
    private int bizType;
    /**
     * The creation time is kept as text, so comparing two instances means parsing whatever format
     * the caller supplied.
     */
    private String createAt;
    private String updateAt;
    private String lastMsgAt;
    private String lastMsg;
    /**
     * Kept as a String like the other times; this class never compares it with the current time.
     */
    private String expireAt;
    /**  会话消息同步的时间  */
    private String msgSyncAt;
    /**  会话是否被屏蔽  */
    private boolean isBlock;
    /**  按msgId同步会话消息的时间  */
    private String msgIdSyncAt;
    /**
     * Set and read independently of lastMsg and lastMsgAt, so updating one does not refresh the
     * others.
     */
    private String lastServerMsgId;
    private String topAtTime;

    /**
     * Arguments follow the field declaration order, 16 in all; several Strings sit side by side
     * (createAt, updateAt, lastMsgAt), so passing two of them in swapped positions still compiles
     * and stores them swapped.
     */
    public Conversation(Long id,String conversationID,String name,String avatar,int chatType,int bizType,String createAt,String updateAt,String lastMsgAt,String lastMsg,String expireAt,String msgSyncAt,boolean isBlock,String msgIdSyncAt,String lastServerMsgId,String topAtTime) {
        this.id = id;
        this.conversationID = conversationID;
        this.name = name;
        this.avatar = avatar;
        this.chatType = chatType;
        this.bizType = bizType;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.lastMsgAt = lastMsgAt;
        this.lastMsg = lastMsg;
        this.expireAt = expireAt;
        this.msgSyncAt = msgSyncAt;
        this.isBlock = isBlock;
        this.msgIdSyncAt = msgIdSyncAt;
        this.lastServerMsgId = lastServerMsgId;
        this.topAtTime = topAtTime;
    }

    /**
     * Leaves references null, ints 0 and isBlock false until the setters run.
     */
    public Conversation() {
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBizType() {
        return bizType;
    }

    public int getChatType() {
        return chatType;
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public Long getId() {
        return id;
    }

    /**
     * Uses a get prefix rather than is for the boolean, and pairs with setIsBlock by that name.
     */
    public boolean getIsBlock() {
        return isBlock;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getLastMsgAt() {
        return lastMsgAt;
    }

    public String getLastServerMsgId() {
        return lastServerMsgId;
    }

    public String getMsgIdSyncAt() {
        return msgIdSyncAt;
    }

    public String getMsgSyncAt() {
        return msgSyncAt;
    }

    public String getName() {
        return name;
    }

    public String getTopAtTime() {
        return topAtTime;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    /**
     * Each setter stores its argument as given, with no null or format check, and returns nothing.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgAt(String lastMsgAt) {
        this.lastMsgAt = lastMsgAt;
    }

    public void setLastServerMsgId(String lastServerMsgId) {
        this.lastServerMsgId = lastServerMsgId;
    }

    public void setMsgIdSyncAt(String msgIdSyncAt) {
        this.msgIdSyncAt = msgIdSyncAt;
    }

    public void setMsgSyncAt(String msgSyncAt) {
        this.msgSyncAt = msgSyncAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopAtTime(String topAtTime) {
        this.topAtTime = topAtTime;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
