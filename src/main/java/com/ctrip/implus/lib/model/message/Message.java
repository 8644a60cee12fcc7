/*
 * Holds one chat message: its ids, the two parties, timestamps, send, read, receipt and play
 * statuses, and a MessageContent body whose concrete subclass varies. Instances come from obtain,
 * copy or the setters. As a Parcelable they move between Android components. compareTo sorts them
 * newest first. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, ending with the content's class name and then the content itself.
 */
package com.ctrip.implus.lib.model.message;

import android.common.lib.logcat.L;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageReceiptStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class Message implements Cloneable, Parcelable, Comparable<Message> {
    private String bizType;
    /* base */
    private ConversationType conversationType;
    /**
     * Decides which timestamp compareTo uses: receivedTime for RECEIVE, and sendTime for anything
     * else, null included.
     */
    private MessageDirection messageDirection;
    /**
     * Written first to the parcel and read back first; copy does not carry it, so a copied message
     * has 0 here.
     */
    private long id;

    /**
     * 翻译消息
     */
    private TranslateMsgModel translateContent;

    /**
     * message id
     */
    private String messageId;

    /**
     * local id
     * 有些情况下，客户端收到和发出的消息是无法通过messageId来比较的，需要增加这个值来作为辅助
     */
    private String localId;

    /**
     * 会话对方的 Id
     */
    private String partnerId;

    private String threadId;

    /**
     * 发送者
     */
    private String messageFromId;

    /**
     * 接收者
     */
    private String messageToId;

    /**
     * extra data
     */
    private String extend;

    /**
     * message content
     */
    private MessageContent content;

    /* message send type */
    private MessageSendStatus sendStatus;
    private MessageReadStatus readStatus;


    /**
     * 播放状态
     */
    private MessagePlayStatus playStatus;

    /**
     * timestamp
     */
    private long sendTime;

    /**
     * received timestamp
     * 实体机收到消息的时间
     */
    private long receivedTime;

    /**
     * 收取消息状态
     */
    private MessageReceiptStatus receiptStatus;

    /**
     * 收取消息时间
     */
    private long receiptTime;




    public Message() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; if one side changes without the
     * other, every later value is read from the wrong position. Ints are turned back into enums by
     * each enum's own lookup, and partnerId passes through setPartnerId again.
     */
    public Message(Parcel in) {
        this.setId(in.readLong());
        this.setLocalId(in.readString());
        this.setMessageId(in.readString());
        this.setPartnerId(in.readString());
        this.setConversationType(ConversationType.fromValue(in.readInt()));
        this.setMessageFromId(in.readString());
        this.setMessageToId(in.readString());
        this.setSendTime(in.readLong());
        this.setReceivedTime(in.readLong());
        this.setMessageDirection(MessageDirection.fromValue(in.readInt()));
        this.setSendStatus(MessageSendStatus.fromValue(in.readInt()));
        this.setReadStatus(MessageReadStatus.fromValue(in.readInt()));
        this.setReceiptStatus(MessageReceiptStatus.fromValue(in.readInt()));
        this.setReceiptTime(in.readLong());
        this.setThreadId(in.readString());
        this.setBizType(in.readString());
        this.setExtend(in.readString());

        // Play status is looked up with statusOfValue rather than fromValue; it is the last scalar
        // field written before the content.
        this.setPlayStatus(MessagePlayStatus.statusOfValue(in.readInt()));

        // The content's class name is written just before the content and is null when the sender
        // had no content.
        String clsName = in.readString();
        Class cls = null;
        try {
            if (clsName != null) {
                // If the class cannot be found, the exception is logged and reading goes on with a
                // null class loader instead of failing.
                cls = Class.forName(clsName);
            }
        } catch (ClassNotFoundException e) {
            L.exception(e);
        }
        // The content class's own loader lets readParcelable locate that subclass's CREATOR.
        Parcelable parcelable = in.readParcelable(cls != null ? cls.getClassLoader() : null);
        // A null read, or anything that is not a MessageContent, leaves content unset.
        if (parcelable != null && parcelable instanceof MessageContent) {
            this.setContent((MessageContent) parcelable);
        }
    }

    /**
     * Android uses this to rebuild Message instances from a Parcel; both methods only delegate.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * 创建一个 Message 对象。
     *
     * @param partnerId        Message所属于对方的Id。
     * @param conversationType Message所属的会话类型。
     * @param content          Message消息内容。
     * @return Message 对象。
     */
    public static Message obtain(String partnerId, ConversationType conversationType, MessageContent content) {
        // Only partner, conversation type and content are set; every status, id and time stays
        // null or 0 until set elsewhere.
        Message message = new Message();
        message.setPartnerId(partnerId);
        message.setConversationType(conversationType);
        message.setContent(content);
        return message;
    }

    /**
     * Builds a new Message field by field. id, messageFromId, messageToId, receiptStatus,
     * receiptTime and translateContent are not copied and keep their defaults. The content object
     * is shared with the source, not duplicated. A null argument throws NullPointerException at
     * the log call.
     */
    public static Message copy(Message message) {
        L.d("ImkitChatMessage parse & messageid = " + message.getMessageId());
        Message newmsg = new Message();
        newmsg.setSendStatus(message.getSendStatus());
        newmsg.setReceivedTime(message.getReceivedTime());
        newmsg.setContent(message.getContent());
        newmsg.setConversationType(message.getConversationType());
        newmsg.setExtend(message.getExtend());
        newmsg.setLocalId(message.getLocalId());
        newmsg.setMessageDirection(message.getMessageDirection());
        newmsg.setMessageId(message.getMessageId());
        newmsg.setPartnerId(message.getPartnerId());
        newmsg.setPlayStatus(message.getPlayStatus());
        newmsg.setReadStatus(message.getReadStatus());
        newmsg.setThreadId(message.getThreadId());
        newmsg.setSendTime(message.getSendTime());
        newmsg.setBizType(message.getBizType());
        return newmsg;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getPartnerId() {
        return partnerId;
    }

    /**
     * partnerId 统一存为小写
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = StringUtils.toLowerCase(partnerId);
    }

    public MessagePlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(MessagePlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public MessageReadStatus getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(MessageReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public MessageReceiptStatus getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(MessageReceiptStatus receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public String getLocalId() {
        // A null or empty localId reads back as "-1", so this getter never returns null;
        // writeToParcel uses the raw field, so the fallback is never written.
        return TextUtils.isEmpty(localId) ? "-1" : localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public Message clone() throws CloneNotSupportedException {
        try {
            // Object.clone makes a shallow copy, so the clone shares its content and
            // translateContent objects with this message.
            Message cloneMessage = (Message) super.clone();
            return cloneMessage;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (obj instanceof Message) {
            Message otherMessage = (Message) obj;

            // Two messages are equal when their localIds match, ignoring case, or when their
            // messageIds match, ignoring case, provided both ids pass effectiveID. The raw localId
            // field is checked, not the "-1" fallback. hashCode returns a constant so that it
            // agrees with this rule.
            if ((MessageUtils.effectiveID(otherMessage.getLocalId()) &&
                    MessageUtils.effectiveID(this.localId) &&
                    otherMessage.getLocalId().equalsIgnoreCase(this.localId)) ||
                    (MessageUtils.effectiveID(otherMessage.getMessageId()) &&
                            MessageUtils.effectiveID(this.messageId) &&
                            otherMessage.getMessageId().equalsIgnoreCase(this.messageId))) {
                return true;
            }
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Equality may rest on either localId or messageId, and both can change, so no field
        // based hash is consistent with equals.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        // The raw field is written so a null or empty localId crosses the parcel unchanged instead
        // of becoming "-1".
        dest.writeString(this.localId);
        dest.writeString(this.getMessageId());
        dest.writeString(this.getPartnerId());
        // Null enums are written as fixed defaults (GROUP here, then SEND, SENT, UNREAD, UNREAD
        // and PLAY below), so the reader gets the default's value rather than null.
        dest.writeInt((conversationType == null ? ConversationType.GROUP : conversationType).getValue());
        dest.writeString(this.getMessageFromId());
        dest.writeString(this.getMessageToId());
        dest.writeLong(this.getSendTime());
        dest.writeLong(this.getReceivedTime());
        dest.writeInt((messageDirection == null ? MessageDirection.SEND : messageDirection).getValue());
        dest.writeInt((sendStatus == null ? MessageSendStatus.SENT : sendStatus).getValue());
        dest.writeInt((readStatus == null ? MessageReadStatus.UNREAD : readStatus).getValue());
        dest.writeInt((receiptStatus == null ? MessageReceiptStatus.UNREAD : receiptStatus).getValue());
        dest.writeLong(this.getReceiptTime());
        dest.writeString(this.getThreadId());
        dest.writeString(this.getBizType());
        dest.writeString(this.getExtend());

        dest.writeInt((playStatus == null ? MessagePlayStatus.PLAY : playStatus).getValue());

        // The concrete class name goes first so the reader can pick a class loader before reading
        // the content.
        dest.writeString(this.getContent() != null ? this.getContent().getClass().getName() : null);
        // A null content is written as a null parcelable, which the reader leaves unset.
        dest.writeParcelable(content, 0);
    }

    @Override
    public int compareTo(Message that) {
        // A null argument sorts after this message.
        if (that == null) {
            return -1;
        }
        // Received messages are ordered by when they arrived on the device, all others by when
        // they were sent.
        long sendTime = this.getMessageDirection() == MessageDirection.RECEIVE ? this.getReceivedTime() : this.getSendTime();
        long thatSendTime = that.getMessageDirection() == MessageDirection.RECEIVE ? that.getReceivedTime() : that.getSendTime();
        // The larger time sorts first: this at 2000 and that at 1000 give 1000, so the result is
        // -1 and this comes before that.
        long false_value = sendTime - thatSendTime;
        if (false_value > 0)
            return -1;
        else if (false_value == 0)
            return 0;
        else
            return 1;
    }


    /* getter & setter */
    public String getMessageFromId() {
        return messageFromId;
    }

    public void setMessageFromId(String messageFromId) {
        this.messageFromId = messageFromId;
    }

    public String getMessageToId() {
        return messageToId;
    }

    public void setMessageToId(String messageToId) {
        this.messageToId = messageToId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }



    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public TranslateMsgModel getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(TranslateMsgModel translateContent) {
        this.translateContent = translateContent;
    }
}
