/*
 * Base class for message bodies that holds one extension string and copies it through an Android
 * Parcel. IMMessage writes a body's class name so the matching class can be used to read the body
 * back.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 消息具体内容类的基类
 */
public class IMMessageContent implements Parcelable {
    private static final String TAG = "IMMessageContent";

    private String defaultExtend;

    protected IMMessageContent() {
    }

    public String getDefaultExtend() {
        return this.defaultExtend;
    }

    public void setDefaultExtend(String extend) {
        this.defaultExtend = extend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only defaultExtend is written, and the Parcel constructor reads that single string back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, this.defaultExtend);
    }

    public IMMessageContent(Parcel in) {
        this.setDefaultExtend(ParcelUtil.readFromParcel(in));
    }

    /**
     * Rebuilds plain base bodies; each subclass shown declares its own CREATOR.
     */
    public static final Creator<IMMessageContent> CREATOR = new Creator<IMMessageContent>() {
        @Override
        public IMMessageContent createFromParcel(Parcel source) {
            return new IMMessageContent(source);
        }

        @Override
        public IMMessageContent[] newArray(int size) {
            return new IMMessageContent[size];
        }
    };

}
