/*
 * Carries a system message as separate fields (title, action, ext, isPresent, see, sid) rather
 * than as one raw string. It serializes to a JSON object keyed by field name and is rebuilt from
 * such text by fastjson in obtainMessageContent. For parceling it is written positionally, with
 * isPresent encoded as an int. ext is kept as an unparsed string, and only getVisible looks inside
 * it, parsing it again on each call.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 自定义系统消息.
 * <br>=====字段规范定义====
 * <br>title:消息的标题
 * <br>action:动作
 * <br>ext:扩展内容
 * <br>isPresent:是否显示
 */
public class CustomSystemMessage extends MessageContent {


    private String title;

    private String action;

    private String ext;

    private boolean isPresent;

    private String see;

    private String sid;

    /**
     * The four-argument form leaves see and sid null; the six-argument overload below sets every
     * field.
     */
    public static CustomSystemMessage obtain(String title, String action, String ext, boolean isPresent) {
        return new CustomSystemMessage(title, action, ext, isPresent,null,null);
    }

    public static MessageContent obtainMessageContent(String messageContent) {
        return JSON.parseObject(messageContent, CustomSystemMessage.class);
    }

    private CustomSystemMessage(String title, String action, String ext, boolean isPresent,String see,String sid) {
        this.title = title;
        this.action = action;
        this.ext = ext;
        this.isPresent = isPresent;
        this.see = see;
        this.sid = sid;
    }

    public static CustomSystemMessage obtain(String title, String action, String ext, boolean isPresent, String see, String sid) {
        return new CustomSystemMessage(title, action, ext, isPresent,see,sid);
    }

    public CustomSystemMessage() {
    }

    public String getAction() {
        return action;
    }

    public String getExt() {
        return ext;
    }

    public String getSee() {
        return see;
    }

    public String getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return ext中的visibleRule，缺省为-1
     */
    public int getVisible() {
        if(TextUtils.isEmpty(ext))
            return -1;
        // Parses ext with fastjson and has no try/catch, so malformed ext raises the parse
        // exception to the caller instead of returning -1. For example, ext {"visibleRule":2}
        // gives 2, and ext {} gives -1.
        JSONObject jsonObject = JSON.parseObject(ext);
        if(jsonObject != null && jsonObject.containsKey("visibleRule"))
            return jsonObject.getIntValue("visibleRule");
        return -1;
    }


    public boolean isPresent() {
        return isPresent;
    }

    @Override
    public String serialMessageContent() {
        // Keys match the field names so that obtainMessageContent can map each one back onto its
        // field.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("action", action);
        jsonObject.put("ext", ext);
        jsonObject.put("isPresent", isPresent);
        jsonObject.put("see", see);
        jsonObject.put("sid", sid);
        return jsonObject.toJSONString();
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    public void setSee(String see) {
        this.see = see;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, action);
        ParcelUtil.writeToParcel(dest, ext);
        ParcelUtil.writeToParcel(dest, isPresent ? 1 : 0);
        ParcelUtil.writeToParcel(dest, see);
        ParcelUtil.writeToParcel(dest, sid);
    }

    public CustomSystemMessage(Parcel in) {
        setTitle(ParcelUtil.readFromParcel(in));
        setAction(ParcelUtil.readFromParcel(in));
        setExt(ParcelUtil.readFromParcel(in));
        // Only the value 1 restores true; 0 or any other int read here gives false.
        isPresent = ParcelUtil.readIntFromParcel(in) == 1;
        setSee(ParcelUtil.readFromParcel(in));
        setSid(ParcelUtil.readFromParcel(in));
    }

    public static final Parcelable.Creator<CustomSystemMessage> CREATOR = new Parcelable.Creator<CustomSystemMessage>() {
        @Override
        public CustomSystemMessage createFromParcel(Parcel source) {
            return new CustomSystemMessage(source);
        }

        @Override
        public CustomSystemMessage[] newArray(int size) {
            return new CustomSystemMessage[size];
        }
    };
}
