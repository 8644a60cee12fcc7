/*
 * Holds a video message's metadata: title, file name, cover, size, secret, local path, remote url,
 * duration and extension. obtain builds an outgoing message from title, path, duration, secret and
 * ext only. fileName, cover, size and url keep their defaults until their setters run. The parcel
 * form writes nine values in a fixed order that differs from the field order, and the Parcel
 * constructor must read them back the same way.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

public class IMVideoMessage extends IMMessageContent {
    private String fileName;
    private String title;
    private String cover;
    private long size;
    private String secret;
    private String path;
    private String url;
    private int duration;
    private String ext;

    /**
     * The fields not passed in stay at null or 0.
     */
    public static IMVideoMessage obtain(String title, String path, int duration, String secret, String ext){
        return new IMVideoMessage(title, path, duration, secret, ext);
    }

    private IMVideoMessage(String title,String path,int duration, String secret,String ext){
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.secret = secret;
        this.ext = ext;
    }

    /**
     * Leaves every field at its default, for callers that fill it through setters.
     */
    public IMVideoMessage(){
    }

    public String getFileName(){
        return fileName;
    }

    public String getTitle(){
        return title;
    }
    public String getCover(){
        return cover;
    }
    public String getSecret(){
        return secret;
    }
    public long getSize(){
        return size;
    }
    public String getPath(){
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSize(long size) {
        this.size = size;
    }
    public void setPath(String path){
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is title, fileName, cover, size as long, secret, path, url, duration as int, ext.
        // Note that title comes before fileName here.
        ParcelUtil.writeToParcel(dest, this.title);
        ParcelUtil.writeToParcel(dest, this.fileName);
        ParcelUtil.writeToParcel(dest, this.cover);
        ParcelUtil.writeToParcel(dest, this.size);
        ParcelUtil.writeToParcel(dest, this.secret);
        ParcelUtil.writeToParcel(dest, this.path);
        ParcelUtil.writeToParcel(dest, this.url);
        ParcelUtil.writeToParcel(dest, this.duration);
        ParcelUtil.writeToParcel(dest, this.ext);
    }

    /**
     * Reads in the same order as writeToParcel, with long and int reads at the size and duration
     * positions. A mismatch would misalign every value after it.
     */
    public IMVideoMessage(Parcel in){
        this.setTitle(ParcelUtil.readFromParcel(in));
        this.setFileName(ParcelUtil.readFromParcel(in));
        this.setCover(ParcelUtil.readFromParcel(in));
        this.setSize(ParcelUtil.readLongFromParcel(in));
        this.setSecret(ParcelUtil.readFromParcel(in));
        this.setPath(ParcelUtil.readFromParcel(in));
        this.setUrl(ParcelUtil.readFromParcel(in));
        this.setDuration(ParcelUtil.readIntFromParcel(in));
        this.setExt(ParcelUtil.readFromParcel(in));
    }

    /**
     * Rebuilds instances through the Parcel constructor and allocates arrays for the Parcel
     * framework.
     */
    public static final Parcelable.Creator<IMVideoMessage> CREATOR = new Parcelable.Creator<IMVideoMessage>() {

        @Override
        public IMVideoMessage createFromParcel(Parcel source) {
            return new IMVideoMessage(source);
        }

        @Override
        public IMVideoMessage[] newArray(int size) {
            return new IMVideoMessage[size];
        }
    };
}
