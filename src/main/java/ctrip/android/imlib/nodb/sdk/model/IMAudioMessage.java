/*
 * Holds an audio chat message's metadata (title, local path, remote url, file name, size,
 * duration, secret and an extra field) and carries it across a Parcel. obtain fills the fields a
 * sender knows up front, and the setters fill the rest. writeToParcel and the Parcel constructor
 * pass every field through ParcelUtil in one fixed order, which both sides must keep identical.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

public class IMAudioMessage extends IMMessageContent{

    private String title;
    private String fileName;
    private long size;
    private String secret;
    private String path;
    private String url;
    private int duration;
    private String ext;

    /**
     *
     * @param title: 音频标题
     * @param path: 音频本地完整路径
     * @param duration: 音频时间长度
     * @param secret: 音频加密密钥
     * @param ext: 扩展追加字段
     * @return IMAudioMessage: 音频消息结构对象
     */
    public static IMAudioMessage obtain(String title, String path, int duration, String secret, String ext) {
        // Only title, path, duration, secret and ext are set here; fileName, url and size stay
        // null or 0 until their setters are called.
        return new IMAudioMessage(title, path, duration, secret, ext);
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, fileName, size, secret, path, url, duration, ext. The Parcel
        // constructor reads in exactly this order, so adding or moving a field means changing both
        // places, or every later field is read from the wrong slot.
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, fileName);
        ParcelUtil.writeToParcel(dest, size);
        ParcelUtil.writeToParcel(dest, secret);
        ParcelUtil.writeToParcel(dest, path);
        ParcelUtil.writeToParcel(dest, url);
        ParcelUtil.writeToParcel(dest, duration);
        ParcelUtil.writeToParcel(dest, ext);
    }
    /**
     * Lets Android rebuild instances from a Parcel by delegating to the public Parcel constructor.
     */
    public static final Creator<IMAudioMessage> CREATOR = new Creator<IMAudioMessage>() {
        @Override
        public IMAudioMessage createFromParcel(Parcel source) {
            return new IMAudioMessage(source);
        }

        @Override
        public IMAudioMessage[] newArray(int size) {
            return new IMAudioMessage[size];
        }
    };

    private IMAudioMessage(String title, String path, int duration, String secret, String ext) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.secret = secret;
        this.ext = ext;
    }
    public IMAudioMessage() {
    }

    /**
     * Reads back through the setters in the same order writeToParcel used; size comes from the
     * long reader and duration from the int reader, matching the types written.
     */
    public IMAudioMessage(Parcel source) {
        setTitle(ParcelUtil.readFromParcel(source));
        setFileName(ParcelUtil.readFromParcel(source));
        setSize(ParcelUtil.readLongFromParcel(source));
        setSecret(ParcelUtil.readFromParcel(source));
        setPath(ParcelUtil.readFromParcel(source));
        setUrl(ParcelUtil.readFromParcel(source));
        setDuration((int)ParcelUtil.readIntFromParcel(source));
        setExt(ParcelUtil.readFromParcel(source));
    }
}
