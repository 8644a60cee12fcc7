/*
 * Holds a group thread's id, subject, three route links and an extension field. It can be filled
 * three ways: through setters, from a Parcel, or from the current row of a database Cursor. The
 * parcel form is six strings in a fixed order, and writeToParcel and the Parcel constructor must
 * keep that order exactly the same. Adding or reordering a field means changing both methods
 * together.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 群信息类
 */
public class IMThreadInfo implements Parcelable {
    //群id
    private String threadId;
    //主题
    private String subject;
    //native端的路由地址
    private String nativeLink;
    //混合开发路由地址
    private String hybridLink;
    //H5路由地址
    private String h5Link;
    //扩展字段
    private String extend;

    public String getThreadId() {
        return threadId;
    }

    public String getSubject() {
        return subject;
    }

    public String getNativeLink() {
        return nativeLink;
    }

    public String getHybridLink() {
        return hybridLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public String getExtend() {
        return extend;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setNativeLink(String nativeLink) {
        this.nativeLink = nativeLink;
    }

    public void setHybridLink(String hybridLink) {
        this.hybridLink = hybridLink;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is threadId, subject, nativeLink, hybridLink, h5Link, extend. The Parcel
        // constructor reads in this same order.
        ParcelUtil.writeToParcel(dest, this.threadId);
        ParcelUtil.writeToParcel(dest, this.subject);
        ParcelUtil.writeToParcel(dest, this.nativeLink);
        ParcelUtil.writeToParcel(dest, this.hybridLink);
        ParcelUtil.writeToParcel(dest, this.h5Link);
        ParcelUtil.writeToParcel(dest, this.extend);
    }

    /**
     * All fields stay null until set.
     */
    public IMThreadInfo(){
    }

    /**
     * Each read must match the write at the same position. A reordering here would silently swap
     * values, such as subject with threadId.
     */
    public IMThreadInfo(Parcel in){
        this.setThreadId(ParcelUtil.readFromParcel(in));
        this.setSubject(ParcelUtil.readFromParcel(in));
        this.setNativeLink(ParcelUtil.readFromParcel(in));
        this.setHybridLink(ParcelUtil.readFromParcel(in));
        this.setH5Link(ParcelUtil.readFromParcel(in));
        this.setExtend(ParcelUtil.readFromParcel(in));
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first.
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the six column names is
     * absent. Columns are looked up by name, so column order in the query does not matter.
     */
    public static IMThreadInfo create(Cursor cursor){
        IMThreadInfo info = new IMThreadInfo();
        info.threadId = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"));
        info.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        info.nativeLink = cursor.getString(cursor.getColumnIndexOrThrow("native_link"));
        info.hybridLink = cursor.getString(cursor.getColumnIndexOrThrow("hybrid_link"));
        info.h5Link = cursor.getString(cursor.getColumnIndexOrThrow("h5_link"));
        info.extend = cursor.getString(cursor.getColumnIndexOrThrow("extend"));
        return info;
    }

    /**
     * Used by the Parcel framework to rebuild instances via the Parcel constructor and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<IMUserInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public IMThreadInfo createFromParcel(Parcel source) {
            return new IMThreadInfo(source);
        }

        @Override
        public IMThreadInfo[] newArray(int size) {
            return new IMThreadInfo[size];
        }
    };

}
