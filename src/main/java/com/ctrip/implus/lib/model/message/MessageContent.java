/*
 * Base Parcelable for message bodies: it writes and reads nothing and serializes to an empty
 * string, so subclasses override writeToParcel, the Parcel constructor, CREATOR and
 * serialMessageContent to carry their own fields.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Des: 消息内容基类
 */

public class MessageContent implements Parcelable {
    protected MessageContent() {

    }

    /**
     * Reads nothing, matching the empty writeToParcel.
     */
    public MessageContent(Parcel in) {
    }

    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel source) {
            return new MessageContent(source);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };

    /**
     * 序列化消息内容
     *
     * @return 序列化后的内容
     */
    public String serialMessageContent() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
