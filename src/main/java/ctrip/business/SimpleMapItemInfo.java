/*
 * Carries one map point between Android components as a Parcelable: coordinates, a title and
 * subtitle, custom content, a callback string and a coordinate-type tag.
 */
package ctrip.business;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleMapItemInfo implements Parcelable {
    public static final Creator<SimpleMapItemInfo> CREATOR = new Creator<SimpleMapItemInfo>() {

        @Override
        public SimpleMapItemInfo[] newArray(int size) {
            return new SimpleMapItemInfo[size];
        }

        @Override
        public SimpleMapItemInfo createFromParcel(Parcel parcel) {
            // Fields are read in exactly the order writeToParcel writes them (latitude, longitude,
            // title, subTitle, customContent, callBack, coorType); changing the order on only one
            // side shifts every later field.
            SimpleMapItemInfo mapItemInfo = new SimpleMapItemInfo();
            mapItemInfo.latitude = parcel.readDouble();
            mapItemInfo.longitude = parcel.readDouble();
            mapItemInfo.title = parcel.readString();
            mapItemInfo.subTitle = parcel.readString();
            mapItemInfo.customContent = parcel.readString();
            mapItemInfo.callBack = parcel.readString();
            // A null coorType that was written to the parcel overrides the gcj02 default set by
            // the constructor.
            mapItemInfo.coorType = parcel.readString();
            return mapItemInfo;
        }
    };
    public String callBack;
    public String coorType;
    public String customContent;
    public double latitude;
    public double longitude;
    public String subTitle;
    public String title;

    /**
     * Coordinates start at 0 and the strings start as null; only the coordinate type gets a
     * default.
     */
    public SimpleMapItemInfo() {
        this.coorType = "gcj02";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.title);
        parcel.writeString(this.subTitle);
        parcel.writeString(this.customContent);
        parcel.writeString(this.callBack);
        parcel.writeString(this.coorType);
    }
}
