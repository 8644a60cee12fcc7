/*
 * Holds the fields of a video chat message and moves them between two forms: a JSON string,
 * through serialMessageContent and obtainMessageContent, and an Android Parcel, through
 * writeToParcel and the Parcel constructor used by CREATOR. The JSON keys equal the field names,
 * which lets fastjson fill a new instance through the no-argument constructor and the setters. The
 * Parcel form depends on writing and reading the nine fields in one fixed order.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

public class VideoMessage extends MessageContent {
    private String title;
    private String fileName;
    private String cover;
    private long size;
    private String secret;
    private String path;
    private String url;
    private int duration;
    private String ext;

    /**
     * Needed by fastjson in obtainMessageContent, which builds the object through this constructor
     * and then fills it through the setters.
     */
    public VideoMessage() {

    }

    public static MessageContent obtainMessageContent(String content) {
        return JSON.parseObject(content, VideoMessage.class);
    }

    /**
     * Fills only title, path, duration, secret and ext; fileName, cover and url stay null and size
     * stays 0 until set.
     */
    public static VideoMessage obtain(String title, String videoPath, int duration, String password, String ext) {
        return new VideoMessage(title, videoPath, duration, password, ext);
    }

    public String getCover() {
        return cover;
    }

    public int getDuration() {
        return duration;
    }

    public String getExt() {
        return ext;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getSecret() {
        return secret;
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
        // Keys must match the setter names so that obtainMessageContent can read this string back
        // into an object with the same field values.
        JSONObject obj = new JSONObject();
        obj.put("title", title);
        obj.put("fileName", fileName);
        obj.put("cover", cover);
        obj.put("size", size);
        obj.put("secret", secret);
        obj.put("path", path);
        obj.put("url", url);
        obj.put("duration", duration);
        obj.put("ext", ext);
        return obj.toJSONString();
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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

    /**
     * The password argument is kept as secret and videoPath as path.
     */
    private VideoMessage(String title, String videoPath, int duration, String password, String ext) {
        this.title = title;
        this.path = videoPath;
        this.duration = duration;
        this.secret = password;
        this.ext = ext;
    }

    /**
     * Reads in the same order writeToParcel writes: title, fileName, cover, size, secret, path,
     * url, duration, ext; reordering either side shifts every later field.
     */
    public VideoMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setFileName(ParcelUtils.readFromParcel(in));
        setCover(ParcelUtils.readFromParcel(in));
        // A null Long from the parcel becomes a size of 0.
        Long l = ParcelUtils.readLongFromParcel(in);
        setSize(l == null ? 0 : l);
        setSecret(ParcelUtils.readFromParcel(in));
        setPath(ParcelUtils.readFromParcel(in));
        setUrl(ParcelUtils.readFromParcel(in));
        setDuration(ParcelUtils.readIntFromParcel(in));
        setExt(ParcelUtils.readFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, fileName);
        ParcelUtils.writeToParcel(dest, cover);
        ParcelUtils.writeToParcel(dest, size);
        ParcelUtils.writeToParcel(dest, secret);
        ParcelUtils.writeToParcel(dest, path);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, ext);
    }

    public static final Parcelable.Creator<VideoMessage> CREATOR = new Parcelable.Creator<VideoMessage>() {

        @Override
        public VideoMessage createFromParcel(Parcel source) {
            return new VideoMessage(source);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };


}
