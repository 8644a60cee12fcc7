/*
 * Wraps one raw JSON string as the message body, and serialMessageContent returns it unchanged, so
 * the text round-trips exactly through obtainMessageContent. The accessors for action, bSee, sid,
 * ext.visibleRule and isPresent parse content afresh with org.json on every call and cache
 * nothing. Each accessor falls back to its own default when content is empty or cannot be parsed.
 * Parceling carries only the content string.
 */
package com.ctrip.implus.lib.model.message;

import android.common.lib.logcat.L;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

import org.json.JSONObject;

/**
 * 自定义消息，继承MessageContent，拥有封装、解析、序列化功能
 * 支持Parcelable，支持直接传输
 */
public class CustomMessage extends MessageContent{

    private String content;

    public static CustomMessage obtain(String messageContent) {
        return new CustomMessage(messageContent);
    }

    public static MessageContent obtainMessageContent(String messageContent) {
        return obtain(messageContent);
    }

    private CustomMessage(String content){
        this.content=content;
    }

    public CustomMessage(){

    }

    /**
     * Returns "" in three cases: content is empty, content is not a JSON object (the exception is
     * logged), or the action key is absent.
     */
    public String getActionCode() {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                return jsonObject.optString("action", "");
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        return "";
    }

    public String getContent() {
        return content;
    }

    /**
     * Empty content and unparsable content both give null, while parsable JSON without bSee gives
     * "", so a caller can tell a missing body from a missing key.
     */
    public String getSee() {
        if(TextUtils.isEmpty(content))
            return null;
        try{
            JSONObject jsonObject = new JSONObject(content);
            return jsonObject.optString("bSee", "");
        }catch(Exception e){
            L.e(e.getMessage());
        }
        return null;
    }

    /**
     * Same fallbacks as getSee: null for empty or unparsable content, "" when sid is absent.
     */
    public String getSid() {
        if(TextUtils.isEmpty(content))
            return null;
        try{
            JSONObject jsonObject = new JSONObject(content);
            return jsonObject.optString("sid", "");
        }catch(Exception e){
            L.e(e.getMessage());
        }
        return null;
    }

    /**
     * @return ext中的visibleRule，缺省为-1
     */
    public int getVisible() {
        if(TextUtils.isEmpty(content))
            return -1;
        try{
            JSONObject jsonObject = new JSONObject(content);
            // visibleRule must sit inside an ext object; if ext is missing or is not a JSON object
            // (for example a string that itself holds JSON), optJSONObject returns null and the
            // method falls through to -1.
            jsonObject = jsonObject.optJSONObject("ext");
            if(jsonObject != null)
                return jsonObject.optInt("visibleRule", -1);
        }catch(Exception e){
            L.e(e.getMessage());
        }
        return -1;
    }

    public boolean isPresent() {
        // Defaults differ by case: empty content gives false, but a parse failure or a missing
        // isPresent key gives true.
        if(TextUtils.isEmpty(content))
            return false;
        try{
            JSONObject jsonObject = new JSONObject(content);
            return jsonObject.optBoolean("isPresent", true);
        }catch(Exception e){
            L.e(e.getMessage());
        }
        return true;
    }

    @Override
    public String serialMessageContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, content);
    }

    public CustomMessage(Parcel in) {
        setContent(ParcelUtil.readFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomMessage> CREATOR = new Parcelable.Creator<CustomMessage>() {
        @Override
        public CustomMessage createFromParcel(Parcel source) {
            return new CustomMessage(source);
        }

        @Override
        public CustomMessage[] newArray(int size) {
            return new CustomMessage[size];
        }
    };
}
