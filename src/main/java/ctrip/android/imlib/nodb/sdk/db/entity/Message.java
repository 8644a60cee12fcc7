/*
 * Holds one message row as plain fields with getters and setters, with no checks or conversions:
 * sender and receiver, type codes, flags, body, media paths and receipt data. Nothing in this
 * class ties one field to another, so a caller that changes one flag must update any related field
 * itself.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

/**
 * One stored chat message row (table MESSAGE).
 */
public class Message {

    /**
     * Boxed Long so it can be null; all other numeric fields are primitives and read as 0 until
     * set.
     */
    private Long id;
    private String name;
    private String conversationID;
    /**
     * Two separate ids are kept: localID and messageID are independent Strings, and neither setter
     * fills in the other.
     */
    private String localID;
    private String messageID;
    private String msgFrom;
    private String msgTo;
    private String msgType;
    /**
     * bizType, isRead, status, ioType, needSync, delFlag and receiptStatus are plain ints whose
     * codes are not defined here; an unset one reads 0, which a caller cannot tell from a stored
     * 0.
     */
    private int bizType;
    /**
     * timestamp and receiptTime are longs with no unit fixed by this class; both default to 0.
     */
    private long timestamp;
    private int isRead;
    private int status;
    private int ioType;
    /**
     * The body is one String; any structure inside it is left to whoever writes and reads it.
     */
    private String msgBody;
    private String subject;
    private String threadID;
    /**
     * Media paths are kept as given; nothing here checks that they name existing files, and
     * StringUtil.isUrl can tell an http, https or ftp url from a local path.
     */
    private String mediaOriginPath;
    private String mediaThumbPath;
    /**
     * Thumbnail width and height are Strings, not numbers; a caller needing ints must parse them,
     * for example with StringUtil.toInt(value, 0), which returns 0 for null, empty or non-numeric
     * text.
     */
    private String mediaThumbWidth;
    private String mediaThumbHeight;
    private int needSync;
    private int delFlag;
    private int receiptStatus;
    private long receiptTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIoType() {
        return ioType;
    }

    public void setIoType(int ioType) {
        this.ioType = ioType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getMediaOriginPath() {
        return mediaOriginPath;
    }

    public void setMediaOriginPath(String mediaOriginPath) {
        this.mediaOriginPath = mediaOriginPath;
    }

    public String getMediaThumbPath() {
        return mediaThumbPath;
    }

    public void setMediaThumbPath(String mediaThumbPath) {
        this.mediaThumbPath = mediaThumbPath;
    }

    public String getMediaThumbWidth() {
        return mediaThumbWidth;
    }

    public void setMediaThumbWidth(String mediaThumbWidth) {
        this.mediaThumbWidth = mediaThumbWidth;
    }

    public String getMediaThumbHeight() {
        return mediaThumbHeight;
    }

    public void setMediaThumbHeight(String mediaThumbHeight) {
        this.mediaThumbHeight = mediaThumbHeight;
    }

    public int getNeedSync() {
        return needSync;
    }

    public void setNeedSync(int needSync) {
        this.needSync = needSync;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

}
