/*
 * Message envelope that pairs one typed content body with routing ids, timestamps and status
 * enums, and can be copied through an Android Parcel. obtain builds a message from a partner id, a
 * conversation type and a body, and other fields are set later. Two messages count as equal when
 * their local ids or their message ids match, ignoring case, and sorting orders messages by
 * receive time. When parcelled, the body's class name is written first so the reading side can
 * load that class and read the body with it, and the remaining fields follow in a fixed order.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 消息实体类
 */
public class IMMessage implements Parcelable, Comparable<IMMessage> {

    private String id;                                    //主键ID
    private String localId;                               //本地消息ID
    private String messageId;                             //消息ID
    private String partnerJId;                            //谈话对方j id
    private String senderJId;                             //该条消息发送者的jid
    private String extend;                                //消息辅助数据
    private String threadId;
    private long sentTime;                                //发送时间
    private long receivedTime;                            //接收时间
    private MessageDirection messageDirection;            //接收/发送消息
    private ConversationType conversationType;            //会话类型
    private MessageSendStatus sendStatus;                 //发送状态
    private MessageReceivedStatus receivedStatus;         //接收状态
    private MessagePlayStatus playStatus;                 //播放状态
    private String bizType;
    private String sendResultReason;                      //发送失败原因
    private int sendResultCode;                           //发送失败的code
    private long httpInQueueTime;
    private long tcpSendTime;
    /**
     * Int flags; both are written to and read from the parcel as plain ints.
     */
    private int isInDb;
    private int isFromTCP;

    private IMMessageContent content;                     //消息体

    public IMMessage() {
    }

    /**
     * Only partner id, conversation type and body are set; ids, times and statuses stay null or
     * zero.
     */
    public static IMMessage obtain(String partnerJId, ConversationType type, IMMessageContent content) {
        IMMessage message = new IMMessage();
        message.setPartnerJId(partnerJId);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof IMMessage) {
            IMMessage srcMessage = (IMMessage) o;
            if ((IMLibUtil.effectiveID(srcMessage.getLocalId()) && IMLibUtil.effectiveID(localId))
                    && (srcMessage.getLocalId()).equalsIgnoreCase(localId)) {
                return true;
            }
            // This test runs only when the local-id test did not return, so a pair with accepted,
            // equal message ids matches even if their local ids differ.
            if ((IMLibUtil.effectiveID(srcMessage.getMessageId()) && IMLibUtil.effectiveID(messageId))
                    && (srcMessage.getMessageId()).equalsIgnoreCase(messageId)) {
                return true;
            }
        }
        return super.equals(o);
    }

    public String getBizType() {
        return bizType;
    }

    public IMMessageContent getContent() {
        return content;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getExtend() {
        return extend;
    }

    public int getFromTCP() {
        return isFromTCP;
    }

    public long getHttpInQueueTime() {
        return httpInQueueTime;
    }

    public String getId() {
        return id;
    }

    public int getIsInDb() {
        return isInDb;
    }

    public String getLocalId() {
        return localId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPartnerJId() {
        return partnerJId;
    }

    public MessagePlayStatus getPlayStatus() {
        return playStatus;
    }

    public MessageReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public int getSendResultCode() {
        return sendResultCode;
    }

    public String getSendResultReason() {
        return sendResultReason;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public String getSenderJId() {
        return senderJId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getTcpSendTimeTime() {
        return tcpSendTime;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setContent(IMMessageContent content) {
        this.content = content;
    }

    public void setConversationType(ConversationType type) {
        this.conversationType = type;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFromTCP(int fromTCP) {
        this.isFromTCP = fromTCP;
    }

    public void setHttpInQueueTime(long httpInQueueTime) {
        this.httpInQueueTime = httpInQueueTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInDb(int isInDb) {
        this.isInDb = isInDb;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPartnerJId(String partnerJId) {
        this.partnerJId = partnerJId;
    }

    public void setPlayStatus(MessagePlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    public void setReceivedStatus(MessageReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setSendResultCode(int sendResultCode) {
        this.sendResultCode = sendResultCode;
    }

    public void setSendResultReason(String sendResultReason) {
        this.sendResultReason = sendResultReason;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setSenderJId(String senderJId) {
        this.senderJId = senderJId;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setTcpSendTimeTime(long tcpSendTime) {
        this.tcpSendTime = tcpSendTime;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The body's runtime class name leads the parcel, or null when there is no body. The
        // Parcel constructor reads it first to know which class to read the body as.
        ParcelUtil.writeToParcel(dest, getContent() == null ? null : getContent().getClass().getName());
        ParcelUtil.writeToParcel(dest, getId());
        ParcelUtil.writeToParcel(dest, getMessageId());
        ParcelUtil.writeToParcel(dest, getLocalId());
        ParcelUtil.writeToParcel(dest, getPartnerJId());
        ParcelUtil.writeToParcel(dest, getSenderJId());
        // Received time is written before sent time, matching the read order below.
        ParcelUtil.writeToParcel(dest, getReceivedTime());
        ParcelUtil.writeToParcel(dest, getSentTime());
        // The body takes this slot, after the ids and times; the reader resolves it with the class
        // loaded from the leading name.
        ParcelUtil.writeToParcel(dest, getContent());
        // Each enum is sent as its int value, so null statuses are replaced before writing:
        // conversation type defaults to NORMAL, direction to UNKNOW, received status to UNREAD,
        // send status to UNKNOWN and play status to UNPLAY. A message written with no send status
        // therefore reads back as UNKNOWN, not null.
        ConversationType type = getConversationType() == null ? ConversationType.NORMAL : getConversationType();
        ParcelUtil.writeToParcel(dest, type.getValue());
        MessageDirection direction = getMessageDirection() == null ? MessageDirection.UNKNOW : getMessageDirection();
        ParcelUtil.writeToParcel(dest, direction.getValue());
        MessageReceivedStatus received = getReceivedStatus() == null ? MessageReceivedStatus.UNREAD : getReceivedStatus();
        ParcelUtil.writeToParcel(dest, received.getValue());

        MessageSendStatus send = getSendStatus() == null ? MessageSendStatus.UNKNOWN : getSendStatus();
        ParcelUtil.writeToParcel(dest, send.getValue());
        ParcelUtil.writeToParcel(dest, getThreadId());
        ParcelUtil.writeToParcel(dest, getExtend());
        MessagePlayStatus play = getPlayStatus() == null ? MessagePlayStatus.UNPLAY : getPlayStatus();
        ParcelUtil.writeToParcel(dest, play.getValue());
        ParcelUtil.writeToParcel(dest, getBizType());
        ParcelUtil.writeToParcel(dest, getIsInDb());
        // sendResultReason, sendResultCode, httpInQueueTime and tcpSendTime are not written, so a
        // copy read from a parcel keeps their default values.
        ParcelUtil.writeToParcel(dest, getFromTCP());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public IMMessage(Parcel in) {
        // Stays null when the leading name is null or the class cannot be loaded.
        // ClassNotFoundException is only printed, and reading goes on with the remaining fields.
        Class contentClazz = null;
        String className = ParcelUtil.readFromParcel(in);
        if (className != null) {
            try {
                contentClazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reads must follow the exact write order of writeToParcel: id, message id, local id,
        // partner, sender, received time, sent time, body, the four enum ints, thread, extend,
        // play status, biz type and the two flags.
        this.setId(ParcelUtil.readFromParcel(in));
        this.setMessageId(ParcelUtil.readFromParcel(in));
        this.setLocalId(ParcelUtil.readFromParcel(in));
        this.setPartnerJId(ParcelUtil.readFromParcel(in));
        this.setSenderJId(ParcelUtil.readFromParcel(in));
        this.setReceivedTime(ParcelUtil.readLongFromParcel(in));
        this.setSentTime(ParcelUtil.readLongFromParcel(in));
        this.setContent((IMMessageContent) ParcelUtil.readFromParcel(in, contentClazz));
        // Each enum is rebuilt from its int through its own lookup: typeOfValue, directionOfValue
        // or statusOfValue.
        this.setConversationType(ConversationType.typeOfValue(ParcelUtil
                .readIntFromParcel(in).intValue()));
        this.setMessageDirection(MessageDirection.directionOfValue(ParcelUtil.readIntFromParcel(in)));
        this.setReceivedStatus(MessageReceivedStatus.statusOfValue(ParcelUtil
                .readIntFromParcel(in).intValue()));
        this.setSendStatus(MessageSendStatus.statusOfValue(ParcelUtil
                .readIntFromParcel(in)));
        this.setThreadId(ParcelUtil.readFromParcel(in));
        this.setExtend(ParcelUtil.readFromParcel(in));
        this.setPlayStatus(MessagePlayStatus.statusOfValue(ParcelUtil
                .readIntFromParcel(in).intValue()));
        this.setBizType(ParcelUtil.readFromParcel(in));
        this.setInDb(ParcelUtil.readIntFromParcel(in));
        this.setFromTCP(ParcelUtil.readIntFromParcel(in));
    }

    /**
     * Lets Android recreate messages and arrays of them; createFromParcel calls the Parcel
     * constructor.
     */
    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        public IMMessage createFromParcel(Parcel source) {
            return new IMMessage(source);
        }

        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };

    /**
     * 按照接收时间升序排列
     */
    @Override
    public int compareTo(IMMessage another) {
        // A null argument sorts after this message, because -1 places this one first.
        if (another == null) {
            return -1;
        }
        // The sign of the receive-time difference decides the result. For example, receivedTime
        // 100 against 250 gives -150, so the method returns -1 and this message sorts earlier;
        // equal times give 0.
        if ((receivedTime - another.getReceivedTime() > 0)) {
            return 1;
        } else if ((receivedTime - another.getReceivedTime() == 0)) {
            return 0;
        } else if ((receivedTime - another.getReceivedTime() < 0)) {
            return -1;
        }
        return -1;
    }

}
