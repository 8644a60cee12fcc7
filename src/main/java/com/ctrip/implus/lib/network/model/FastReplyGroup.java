/*
 * One group of fast replies with its id, code, name, sort number and replies. It is Parcelable and
 * writes its replies through FastReplyContent's own Parcel methods. It sorts by sort number
 * through compareTo.
 */
package com.ctrip.implus.lib.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group (category) of fast replies with its replies.
 */
public class FastReplyGroup implements Parcelable, Comparable<FastReplyGroup> {

    private long id;
    private String code;
    private String name;
    private int sortNo;
    private List<FastReplyContent> customerScripts;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public List<FastReplyContent> getCustomerScripts() {
        return customerScripts;
    }

    public void setCustomerScripts(List<FastReplyContent> customerScripts) {
        this.customerScripts = customerScripts;
    }

    public FastReplyGroup() {
    }

    /**
     * The order must match writeToParcel: id, code, name, sortNo, then the reply list.
     */
    protected FastReplyGroup(Parcel in) {
        id = in.readLong();
        code = in.readString();
        name = in.readString();
        sortNo = in.readInt();
        // createTypedArrayList rebuilds each reply with FastReplyContent.CREATOR; a list that was
        // written as null comes back null.
        customerScripts = in.createTypedArrayList(FastReplyContent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(sortNo);
        // writeTypedList writes the size and then each reply through its writeToParcel; a null
        // list is written as -1.
        dest.writeTypedList(customerScripts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FastReplyGroup> CREATOR = new Creator<FastReplyGroup>() {
        @Override
        public FastReplyGroup createFromParcel(Parcel in) {
            return new FastReplyGroup(in);
        }

        @Override
        public FastReplyGroup[] newArray(int size) {
            return new FastReplyGroup[size];
        }
    };

    /** Lists sort by sortNo, the order the agent arranged. */
    @Override
    public int compareTo(FastReplyGroup other) {
        // Ascending sortNo; this compares groups only and does not sort the replies inside them.
        return Integer.compare(sortNo, other.sortNo);
    }
}
