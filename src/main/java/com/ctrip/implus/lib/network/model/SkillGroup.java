/*
 * Holds a skill group's numeric id and name, and lets Android pass it between components in a
 * Parcel. writeToParcel writes the id and then the name. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must always change together.
 */
package com.ctrip.implus.lib.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SkillGroup  implements Parcelable {

    private long skillGroupId;
    private String skillGroupName;

    public static final Parcelable.Creator<SkillGroup> CREATOR = new Creator<SkillGroup>() {

        @Override
        public SkillGroup createFromParcel(Parcel source) {
            return new SkillGroup(source);
        }

        @Override
        public SkillGroup[] newArray(int size) {
            return new SkillGroup[size];
        }
    };

    public SkillGroup() {
    }

    public long getSkillGroupId() {
        return skillGroupId;
    }

    public String getSkillGroupName() {
        return skillGroupName;
    }

    public void setSkillGroupId(long skillGroupId) {
        this.skillGroupId = skillGroupId;
    }

    public void setSkillGroupName(String skillGroupName) {
        this.skillGroupName = skillGroupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.skillGroupId);
        dest.writeString(this.skillGroupName);
    }

    /**
     * Reads the long id first and then the name, matching writeToParcel; swapping the reads would
     * put the wrong bytes into each field.
     */
    public SkillGroup(Parcel parcel) {
        setSkillGroupId(parcel.readLong());
        setSkillGroupName(parcel.readString());
    }
}
