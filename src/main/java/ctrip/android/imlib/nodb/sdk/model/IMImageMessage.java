/*
 * Message body for an image, holding its remote URLs, local paths, a full-image flag and thumbnail
 * size, and copying them to and from an Android Parcel. A sender builds one with obtain from a
 * local file path, and setters fill the other fields. writeToParcel and the Parcel constructor
 * walk the same seven fields in the same order, and CREATOR calls that constructor, so both sides
 * must change together.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * The image message body.
 */
public class IMImageMessage extends IMMessageContent {

    private String imageUrl; // the download url of image.
    private String thumbUrl; // The thumbnail download url of the picture or
    // expression.
    private String thumbPath; // The thumbnail local path of the picture or
    // expression.
    private String imagePath; // the local path of image.
    private boolean isFull; // is the source image.
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Only the local image path is set here; URLs, thumbnail path and sizes stay null or zero
     * until setters fill them.
     */
    private IMImageMessage(String path) {
        this.imagePath = path;
    }

    public static IMImageMessage obtain(String path) {
        IMImageMessage model = new IMImageMessage(path);
        return model;
    }

    public IMImageMessage() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, imageUrl);
        ParcelUtil.writeToParcel(dest, thumbUrl);
        ParcelUtil.writeToParcel(dest, thumbPath);
        ParcelUtil.writeToParcel(dest, imagePath);
        // The boolean is written as an int: true becomes 1 and false becomes 0.
        int isFullInt = isFull ? 1 : 0;
        ParcelUtil.writeToParcel(dest, isFullInt);
        ParcelUtil.writeToParcel(dest, thumbWidth);
        ParcelUtil.writeToParcel(dest, thumbHeight);
    }

    public IMImageMessage(Parcel in) {
        this.setImageUrl(ParcelUtil.readFromParcel(in));
        this.setThumbUrl(ParcelUtil.readFromParcel(in));
        this.setThumbPath(ParcelUtil.readFromParcel(in));
        this.setImagePath(ParcelUtil.readFromParcel(in));
        int isFullInt = ParcelUtil.readIntFromParcel(in);
        // Only the value 1 reads back as true; 0, or any other int, gives false.
        isFull = isFullInt == 1;
        this.setThumbWidth(ParcelUtil.readIntFromParcel(in));
        this.setThumbHeight(ParcelUtil.readIntFromParcel(in));
    }

    /**
     * Lets Android rebuild image bodies from a Parcel by passing it to the Parcel constructor.
     */
    public static final Creator<IMImageMessage> CREATOR = new Creator<IMImageMessage>() {

        @Override
        public IMImageMessage createFromParcel(Parcel source) {
            return new IMImageMessage(source);
        }

        @Override
        public IMImageMessage[] newArray(int size) {
            return new IMImageMessage[size];
        }
    };

}
