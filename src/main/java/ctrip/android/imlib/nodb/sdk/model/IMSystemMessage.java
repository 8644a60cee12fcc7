/*
 * System message body made of a text and a MessageType, copied through an Android Parcel as the
 * text followed by the type's int value. obtain sets both fields, while the String constructor
 * sets only the text.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.constant.MessageType;
import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 系统消息体
 */
public class IMSystemMessage extends IMMessageContent {

    private static final String TAG = "IMTextMessage";

    private String content;
    private MessageType type;

    protected IMSystemMessage() {
    }

    /**
     * Leaves type null until setType is called.
     */
    protected IMSystemMessage(String content) {
        setContent(content);
    }

    public static IMSystemMessage obtain(String content, MessageType type) {
        IMSystemMessage model = new IMSystemMessage();
        model.setContent(content);
        model.setType(type);
        return model;
    }

    public String getContent() {
        return this.content;
    }

    public MessageType getType() {
        return this.type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, content);
        // A null type is written as UNKNOW's value, so it reads back as UNKNOW rather than null.
        MessageType messageType = getType() == null ? MessageType.UNKNOW : getType();
        ParcelUtil.writeToParcel(dest, messageType.getValue());
    }

    public IMSystemMessage(Parcel in) {
        this.setContent(ParcelUtil.readFromParcel(in));
        // The int is turned back into a MessageType through typeOfValue; text and type are read in
        // the order they were written.
        this.setType(MessageType.typeOfValue(ParcelUtil
                .readIntFromParcel(in).intValue()));
    }

    /**
     * Passes the Parcel to the Parcel constructor so Android can rebuild system bodies and arrays
     * of them.
     */
    public static final Creator<IMSystemMessage> CREATOR = new Creator<IMSystemMessage>() {

        @Override
        public IMSystemMessage createFromParcel(Parcel source) {
            return new IMSystemMessage(source);
        }

        @Override
        public IMSystemMessage[] newArray(int size) {
            return new IMSystemMessage[size];
        }
    };

}
