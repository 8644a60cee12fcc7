/*
 * One fast reply: its id, text, sort number and the id of its group. It travels between Android
 * components as a Parcel and sorts by sort number through compareTo.
 */
package com.ctrip.implus.lib.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fast reply (customer script) the agent can send, in its group (category).
 */
public class FastReplyContent implements Parcelable, Comparable<FastReplyContent> {

    private long id;
    private String content;
    private int sortNo;
    private long categoryId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public FastReplyContent() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, content, sortNo, categoryId),
     * so the two must change together.
     */
    protected FastReplyContent(Parcel in) {
        id = in.readLong();
        content = in.readString();
        sortNo = in.readInt();
        categoryId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeInt(sortNo);
        dest.writeLong(categoryId);
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors, so this returns 0.
        return 0;
    }

    public static final Creator<FastReplyContent> CREATOR = new Creator<FastReplyContent>() {
        @Override
        public FastReplyContent createFromParcel(Parcel in) {
            return new FastReplyContent(in);
        }

        @Override
        public FastReplyContent[] newArray(int size) {
            return new FastReplyContent[size];
        }
    };

    /** Lists sort by sortNo, the order the agent arranged. */
    @Override
    public int compareTo(FastReplyContent other) {
        // Ascending sortNo. Integer.compare avoids the overflow that subtracting two large values
        // of opposite sign could hit. Equal sortNo values compare as 0, so a stable sort keeps
        // their order.
        return Integer.compare(sortNo, other.sortNo);
    }
}
