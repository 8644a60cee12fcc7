/*
 * Holds a voice clip's metadata (title, file name, size, remote URL, local path, duration) and
 * moves it in two forms. The first is JSON text, built by serialMessageContent and read back by
 * obtainMessageContent through fastjson. The second is an Android Parcel, written by writeToParcel
 * and rebuilt by the Parcel constructor through CREATOR. The JSON form is keyed by field name, so
 * key order does not matter. The Parcel form is positional, so its write and read sequences must
 * stay in step.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * 语音消息，继承MessageContent，拥有封装、解析、序列化功能
 * 支持Parcelable，支持直接传输
 */
public class AudioMessage extends MessageContent{
    //录音名称
    private String title;
    //文件名
    private String fileName;
    //文件大小
    private long size;
    //资源URL
    private String url;
    //本地路径
    private String path;
    //语音时长
    private int duration;

    /**
     * Sets only title, path, url and duration; fileName and size keep their defaults of null and 0
     * until their setters are called.
     */
    public static AudioMessage obtain(String title, String path, String url, int duration) {
        return new AudioMessage(title,path,url,duration);
    }

    /**
     * fastjson creates the object with the public no-argument constructor and fills matching
     * properties by key, so a key absent from the text leaves that field at its default.
     */
    public static MessageContent obtainMessageContent(String messageContent) {
        return JSON.parseObject(messageContent,AudioMessage.class);
    }

    private AudioMessage(String title, String path, String url, int duration){
        this.title=title;
        this.path=path;
        this.url=url;
        this.duration=duration;
    }

    public AudioMessage() {
    }

    public int getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("title",title);
        jsonObject.put("fileName",fileName);
        jsonObject.put("size",size);
        jsonObject.put("url",url);
        jsonObject.put("path",path);
        jsonObject.put("duration",duration);
        return jsonObject.toJSONString();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, fileName);
        ParcelUtils.writeToParcel(dest, size);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, path);
        ParcelUtils.writeToParcel(dest, duration);
    }

    public AudioMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setFileName(ParcelUtils.readFromParcel(in));
        setSize(ParcelUtils.readLongFromParcel(in));
        setUrl(ParcelUtils.readFromParcel(in));
        setPath(ParcelUtils.readFromParcel(in));
        setDuration(ParcelUtils.readIntFromParcel(in));
    }

    public static final Parcelable.Creator<AudioMessage> CREATOR = new Parcelable.Creator<AudioMessage>() {
        @Override
        public AudioMessage createFromParcel(Parcel source) {
            return new AudioMessage(source);
        }

        @Override
        public AudioMessage[] newArray(int size) {
            return new AudioMessage[size];
        }
    };
}
