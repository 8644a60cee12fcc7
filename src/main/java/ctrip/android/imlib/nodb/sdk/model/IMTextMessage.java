/*
 * Holds a text chat message as two strings, the text and an extension, and converts between them
 * and one JSON content string with keys "text" and "ext". Content comes in through obtain, the
 * string constructor or setContent. For setContent, JSON carrying either key fills both fields,
 * and any other input is kept whole as the text. getContent rebuilds the JSON string. Parceling
 * writes only that string, and reading a parcel runs setContent on it, so both fields come back.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message Content for Text
 */

/**
 * 文本消息
 */
public class IMTextMessage extends IMMessageContent {
    private static final String TAG = "IMTextMessage";
    private String text;
    private String ext;

    /**
     * Example: '{"text":"hi"}' gives text "hi" and ext "", since optString returns an empty string
     * for a missing key. 'hello' fails to parse, so setContent runs, fails the same way, and
     * stores "hello" as the text.
     */
    public static IMTextMessage obtain(String content){
        IMTextMessage message = new IMTextMessage();
        try {
            JSONObject object = new JSONObject(content);
            if(object.has("text") || object.has("ext")){
                message.text = object.optString("text");
                message.ext = object.optString("ext");
            } else {
                message.setContent(content);
            }
        } catch (JSONException e) {
            message.setContent(content);
        }
        return message;
    }
    protected IMTextMessage(){
    }

    /**
     * Unlike setContent, this does not check for the keys. Valid JSON without "text" or "ext"
     * leaves both fields as empty strings rather than keeping the input.
     */
    protected IMTextMessage(String content){
        try {
            JSONObject object = new JSONObject(content);
            this.text = object.optString("text");
            this.ext = object.optString("ext");
        } catch (JSONException e) {
            this.text = content;
        }
    }

    /**
     * @return 消息实际内容, 消息的Json 字符
     */
    public String getContent() {
        // A null field is left out of the output, because JSONObject.put with a null value removes
        // that key.
        JSONObject object = new JSONObject();
        try {
            object.put("text", this.text);
            object.put("ext", this.ext);
            return object.toString();
        } catch (JSONException e) {
            return this.text;
        }
    }

    public String getExt() {
        return ext;
    }

    public String getText() {
        return text;
    }

    /**
     * 兼容历史文本消息字段信息
     * @param content
     */
    public void setContent(String content) {
        try {
            JSONObject object = new JSONObject(content);
            if(object.has("text") || object.has("ext")){
                this.text = object.optString("text");
                this.ext = object.optString("ext");
            } else {
                this.text = content;
            }
        } catch (JSONException e) {
            this.text = content;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON string is the only value written, so the Parcel constructor must read exactly
        // one string.
        ParcelUtil.writeToParcel(dest, this.getContent());
    }



    /**
     * Goes through setContent, so a parceled plain string still becomes the text.
     */
    public IMTextMessage(Parcel in){
        this.setContent(ParcelUtil.readFromParcel(in));
    }

    public static final Parcelable.Creator<IMTextMessage> CREATOR = new Parcelable.Creator<IMTextMessage>() {

        @Override
        public IMTextMessage createFromParcel(Parcel source) {
            return new IMTextMessage(source);
        }

        @Override
        public IMTextMessage[] newArray(int size) {
            return new IMTextMessage[size];
        }
    };
}
