/*
 * Card message content: five strings turned into JSON for storing or sending, and into a Parcel
 * for passing between Android components. serialMessageContent writes the fields under fixed keys,
 * and obtainMessageContent reads those keys back through the setters, so the keys and the property
 * names must stay equal. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, because Parcel data carries no names.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * Des: 卡片消息: a title, a text, an image (by URL or inline Base64) and the URL a click opens.
 */
public class CardMessage extends MessageContent {

    private String title;
    private String content;
    private String imageUrl;
    private String clickUrl;
    private String imageBase64;

    public CardMessage() {
    }

    /**
     * Builds a card in one call; any argument may be null.
     */
    public static CardMessage obtain(String title, String content, String imageUrl, String clickUrl, String imageBase64) {
        CardMessage message = new CardMessage();
        message.title = title;
        message.content = content;
        message.imageUrl = imageUrl;
        message.clickUrl = clickUrl;
        message.imageBase64 = imageBase64;
        return message;
    }

    /**
     * Parses the JSON that serialMessageContent writes.
     */
    public static MessageContent obtainMessageContent(String messageContent) {
        // fastjson maps each key to the setter of the same name. A null or empty string gives
        // null, and malformed JSON throws to the caller.
        return JSON.parseObject(messageContent, CardMessage.class);
    }

    @Override
    public String serialMessageContent() {
        // The keys equal the property names so that obtainMessageContent can read them back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("imageUrl", imageUrl);
        jsonObject.put("clickUrl", clickUrl);
        jsonObject.put("imageBase64", imageBase64);
        return jsonObject.toJSONString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the order in which the Parcel constructor reads.
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, clickUrl);
        ParcelUtils.writeToParcel(dest, imageBase64);
    }

    /**
     * Reads in the order writeToParcel wrote, so a change to one side must be made to the other.
     */
    public CardMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setImageUrl(ParcelUtils.readFromParcel(in));
        setClickUrl(ParcelUtils.readFromParcel(in));
        setImageBase64(ParcelUtils.readFromParcel(in));
    }

    /**
     * Android rebuilds cards from a Parcel through this public static CREATOR.
     */
    public static final Parcelable.Creator<CardMessage> CREATOR = new Parcelable.Creator<CardMessage>() {
        @Override
        public CardMessage createFromParcel(Parcel source) {
            return new CardMessage(source);
        }

        @Override
        public CardMessage[] newArray(int size) {
            return new CardMessage[size];
        }
    };
}
