/*
 * System message body holding a SystemMessageType and a content string. obtain fills both fields.
 * writeToParcel writes the type's int value and then the content through ParcelUtils, and the
 * Parcel constructor reads them back in that same order.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * Des: 系统消息
 */

public class SystemMessage extends MessageContent {
    private final static String TAG = "SystemMessage";

    /**
     * Needed because Message reads content with readParcelable, which rebuilds the concrete
     * subclass through that class's own CREATOR.
     */
    public static final Parcelable.Creator<SystemMessage> CREATOR = new Parcelable.Creator<SystemMessage>() {
        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
    /**
     * 消息类型
     */
    private SystemMessageType type;

    /**
     * 消息内容
     */
    private String content;

    protected SystemMessage() {

    }

    /**
     * 获取系统消息
     *
     * @return 系统消息
     */
    public static MessageContent obtain(String content, SystemMessageType systemMessageType) {
        // Returned as MessageContent so the result can be set directly on a Message.
        SystemMessage state = new SystemMessage();
        state.setContent(content);
        state.setType(systemMessageType);
        return state;
    }

    /**
     * 获取消息内容
     *
     * @return 消息内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取消息类型
     *
     * @return 消息类型
     */
    public SystemMessageType getType() {
        return type;
    }

    /**
     * 设置消息内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 设置系统消息类型
     *
     * @param type 类型
     */
    public void setType(SystemMessageType type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as SYSTEM_DEFAULT's value, so the reader gets that value instead
        // of null.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(getType() == null ? SystemMessageType.SYSTEM_DEFAULT.getValue() : getType().getValue()));
        ParcelUtils.writeToParcel(dest, content);
    }

    public SystemMessage(Parcel in) {
        // Order must match writeToParcel: the type int first, then the content.
        setType(SystemMessageType.fromValue(ParcelUtils.readIntFromParcel(in)));
        setContent(ParcelUtils.readFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
