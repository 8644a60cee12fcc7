/*
 * Keeps a message the client has no model for as its raw content string and numeric type, so it
 * can be stored, parceled and passed on without losing data. The parcel form writes the content
 * and then the type, and the Parcel constructor reads them back in that same order.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 不支持的消息类型
 */
public class IMUnSupportMessage extends IMMessageContent {
    private String content;
    private int messageType;

    protected IMUnSupportMessage(){
    }
    /**
     * The content is stored as given, with no parsing.
     */
    public static IMUnSupportMessage obtain(String content, int messageType){
        return new IMUnSupportMessage(content,messageType);
    }

    protected IMUnSupportMessage(String content, int messageType){
        this.content = content;
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }
    public int getMessageType(){
        return messageType;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public void setMessageType(int messageType){
        this.messageType = messageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content string first, then the int type. The Parcel constructor reads a string and then
        // an int, in step with this.
        ParcelUtil.writeToParcel(dest, this.getContent());
        ParcelUtil.writeToParcel(dest, this.getMessageType());
    }



    public IMUnSupportMessage(Parcel in){
        this.setContent(ParcelUtil.readFromParcel(in));
        this.setMessageType(ParcelUtil.readIntFromParcel(in));
    }

    public static final Parcelable.Creator<IMTextMessage> CREATOR = new Parcelable.Creator() {

        @Override
        public IMUnSupportMessage createFromParcel(Parcel source) {
            return new IMUnSupportMessage(source);
        }

        @Override
        public IMUnSupportMessage[] newArray(int size) {
            return new IMUnSupportMessage[size];
        }
    };
}
