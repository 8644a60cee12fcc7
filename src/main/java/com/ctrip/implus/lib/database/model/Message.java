/*
 * Holds one row of the message table in boxed fields, so any column that is absent stays null
 * rather than turning into zero. MessageDao builds instances in two ways: with the 27-argument
 * constructor when loading a fresh row, or with the setters when refreshing an existing instance.
 * It reads every field back through the getters when binding insert and update statements. The key
 * field is the row id, which the database assigns on insert and MessageDao writes back through
 * setKey.
 */
package com.ctrip.implus.lib.database.model;

/**
 * Entity mapped to table "message".
 */
public class Message {

    /**
     * Row id stored in the _id column; null means the entity has not been inserted, which
     * MessageDao.hasKey relies on, and leaving it null on insert lets SQLite pick a new id.
     */
    private Long key;
    /** Not-null value. */
    private String localId;
    /** Not-null value. */
    private String msgId;
    /**
     * Every field from here on is optional: MessageDao binds it only when non-null and reads a
     * NULL column back as null.
     */
    private String conversationId;
    private Integer conversationType;
    private Integer msgType;
    private String bizType;
    private String msgFrom;
    private String msgTo;
    /**
     * Stored in the INTEGER column MSG_TIME through bindLong, so the full Long range is kept.
     */
    private Long msgTime;
    private Integer direction;
    private Integer sendStatus;
    private Integer readStatus;
    private Integer playStatus;
    private Integer receiptStatus;
    /**
     * Stored in RECEIPT_TIME the same way as msgTime, as a 64-bit INTEGER.
     */
    private Long receiptTime;
    private String content;
    private String extraContent;
    private String threadId;
    /**
     * Persisted in the column IS_DELETE (property Is_delete), not in a column named after this
     * field, so queries must use that name.
     */
    private Integer deleteFlag;
    private String description;
    /**
     * The three extraInt fields map to EXTRA_INT_1 through EXTRA_INT_3 at column positions 21 to
     * 23.
     */
    private Integer extraInt1;
    private Integer extraInt2;
    private Integer extraInt3;
    /**
     * The three extraStr fields map to EXTRA_STR_1 through EXTRA_STR_3 at column positions 24 to
     * 26, the last columns of the table.
     */
    private String extraStr1;
    private String extraStr2;
    private String extraStr3;

    /**
     * Leaves every field null, so localId and msgId must be set before the entity is inserted.
     */
    public Message() {
    }

    public String getThreadId() {
        return threadId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationType(Integer conversationType) {
        this.conversationType = conversationType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public void setExtraInt1(Integer extraInt1) {
        this.extraInt1 = extraInt1;
    }

    public void setExtraInt2(Integer extraInt2) {
        this.extraInt2 = extraInt2;
    }

    public void setExtraInt3(Integer extraInt3) {
        this.extraInt3 = extraInt3;
    }

    public void setExtraStr1(String extraStr1) {
        this.extraStr1 = extraStr1;
    }

    public void setExtraStr2(String extraStr2) {
        this.extraStr2 = extraStr2;
    }

    public void setExtraStr3(String extraStr3) {
        this.extraStr3 = extraStr3;
    }

    /**
     * Called by MessageDao.updateKeyAfterInsert with the row id SQLite assigned, so after an
     * insert this holds the stored id.
     */
    public void setKey(Long key) {
        this.key = key;
    }

    public void setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * Must be given a non-null value before insert: bindValues binds it unconditionally and its
     * column is NOT NULL.
     */
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    /**
     * Same rule as localId: MSG_ID is NOT NULL and is bound without a null check.
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgTime(Long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setPlayStatus(Integer playStatus) {
        this.playStatus = playStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public void setReceiptStatus(Integer receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public void setReceiptTime(Long receiptTime) {
        this.receiptTime = receiptTime;
    }


    public String getBizType() {
        return bizType;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getContent() {
        return content;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }


    public String getConversationId() {
        return conversationId;
    }

    public Integer getConversationType() {
        return conversationType;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDirection() {
        return direction;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public Integer getExtraInt1() {
        return extraInt1;
    }

    public Integer getExtraInt2() {
        return extraInt2;
    }

    public Integer getExtraInt3() {
        return extraInt3;
    }

    public String getExtraStr1() {
        return extraStr1;
    }

    public String getExtraStr2() {
        return extraStr2;
    }

    public String getExtraStr3() {
        return extraStr3;
    }

    public Long getKey() {
        return key;
    }

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public String getLocalId() {
        return localId;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getMsgId() {
        return msgId;
    }

    public Long getMsgTime() {
        return msgTime;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public Integer getPlayStatus() {
        return playStatus;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public Integer getReceiptStatus() {
        return receiptStatus;
    }

    public Long getReceiptTime() {
        return receiptTime;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    /**
     * Sets only the key; every other field, including the required localId and msgId, stays null
     * until set.
     */
    public Message(Long key) {
        this.key = key;
    }

    /**
     * Parameters follow the table's column order, _id first and extra_str_3 last, which
     * MessageDao.readEntity relies on when it passes cursor columns 0 to 26 in sequence. Many
     * neighbouring parameters share a type, so swapping two of them would compile yet store values
     * in the wrong fields.
     */
    public Message(Long key, String localId, String msgId, String conversationId, Integer conversationType, Integer msgType, String bizType, String msgFrom, String msgTo, Long msgTime, Integer direction, Integer sendStatus, Integer readStatus, Integer playStatus, Integer receiptStatus, Long receiptTime, String content, String extraContent, String threadId, Integer deleteFlag, String description, Integer extraInt1, Integer extraInt2, Integer extraInt3, String extraStr1, String extraStr2, String extraStr3) {
        this.key = key;
        this.localId = localId;
        this.msgId = msgId;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.msgType = msgType;
        this.bizType = bizType;
        this.msgFrom = msgFrom;
        this.msgTo = msgTo;
        this.msgTime = msgTime;
        this.direction = direction;
        this.sendStatus = sendStatus;
        this.readStatus = readStatus;
        this.playStatus = playStatus;
        this.receiptStatus = receiptStatus;
        this.receiptTime = receiptTime;
        this.content = content;
        this.extraContent = extraContent;
        this.threadId = threadId;
        this.deleteFlag = deleteFlag;
        this.description = description;
        this.extraInt1 = extraInt1;
        this.extraInt2 = extraInt2;
        this.extraInt3 = extraInt3;
        this.extraStr1 = extraStr1;
        this.extraStr2 = extraStr2;
        this.extraStr3 = extraStr3;
    }

}
