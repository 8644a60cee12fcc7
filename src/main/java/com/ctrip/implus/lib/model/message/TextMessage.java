/*
 * Text message body holding a text and an optional ext. An input string that parses as a JSON
 * object is read as {"text":..,"ext":..}; any other input is kept as plain text. getContent and
 * serialMessageContent rebuild that JSON. Parceling writes getContent so the Parcel constructor
 * can parse it back through setContent.
 */
package com.ctrip.implus.lib.model.message;

import android.common.lib.logcat.L;
import android.os.Parcel;

import com.ctrip.implus.lib.utils.ParcelUtils;

import org.json.JSONObject;

/**
 * Des: 文字　消息
 */

public class TextMessage extends MessageContent {
    /**
     * Public, and neither parceled nor serialized, so it is lost whenever the message crosses a
     * parcel.
     */
    public String username;
    private String text;
    private String ext;

    protected TextMessage() {

    }

    /**
     * 构造函数
     *
     * @param content 文字
     */
    protected TextMessage(String content) {
        try {
            JSONObject jsonObj = new JSONObject(content);
            this.text = jsonObj.optString("text");
            this.ext = jsonObj.optString("ext");
        } catch (Exception e) {
            this.text = content;
        }
    }

    /**
     * 初始化 并设置文字消息的内容
     *
     * @param content 文字内容
     * @return 文字消息对象
     */
    public static MessageContent obtain(String content) {
        TextMessage message = new TextMessage();
        try {
            // Same parsing as the constructor and setContent: a missing key becomes "" through
            // optString, and a parse failure keeps the whole string as text with ext left as it
            // was. A JSON object with no text key, such as {"a":1}, therefore yields an empty
            // text.
            JSONObject jsonObj = new JSONObject(content);
            message.text = jsonObj.optString("text");
            message.ext = jsonObj.optString("ext");
        } catch (Exception e) {
            message.text = content;
        }

        return message;
    }

    /**
     * 消息内容
     */
    public String getContent() {
        try {
            JSONObject jsonObj = new JSONObject();
            // JSONObject.put with a null value drops the key, so a null ext is left out: text
            // "hello" becomes {"text":"hello"}.
            jsonObj.put("text", this.text);
            jsonObj.put("ext", this.ext);

            return jsonObj.toString();
        } catch (Exception e) {
            return this.text;
        }
    }

    /**
     * 附加消息
     */
    public String getExt() {
        return this.ext;
    }

    /**
     * 获取 文字消息的内容
     *
     * @return 文字消息内容 String
     */
    public String getText() {
        return this.text;
    }

    @Override
    public String serialMessageContent() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("text", text);
            jsonObj.put("ext", ext);
            return jsonObj.toString();
        } catch (Exception e) {
            L.exception(e);
            return "";
        }

    }

    /**
     * 设置消息内容
     *
     * @param content 消息内容
     */
    public void setContent(String content) {
        try {
            JSONObject jsonData = new JSONObject(content);
            this.text = jsonData.optString("text");
            this.ext = jsonData.optString("ext");
        } catch (Exception e) {
            this.text = content;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Round trip example: text "hello" with a null ext is written as {"text":"hello"} and read
        // back with ext "", because optString fills in the missing key.
        ParcelUtils.writeToParcel(dest, this.getContent());
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {

        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };

    public TextMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    public static MessageContent obtainMessageContent(String content) {
        return TextMessage.obtain(content);
    }
}
