/*
 * Holds a thumbnail's left and top coordinates and its view and image sizes, so the position can
 * travel between components as a Parcelable or in serialized form.
 */
package ctrip.base.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ThumbImgPosition implements Parcelable, Serializable {
    // 左X坐标
    public int leftX = 0;
    // 左Y坐标
    public int leftY = 0;
    // 视图高
    public int height = 0;
    // 视图宽
    public int widght = 0;
    //缩略图宽
    public int relwidght = 0;
    //缩略图高
    public int relHeight = 0;

    public ThumbImgPosition() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a fixed order that the Parcel constructor must read back
        // identically, or the values land in the wrong fields.
        dest.writeInt(this.leftX);
        dest.writeInt(this.leftY);
        dest.writeInt(this.height);
        dest.writeInt(this.widght);
        dest.writeInt(this.relwidght);
        dest.writeInt(this.relHeight);
    }

    protected ThumbImgPosition(Parcel in) {
        this.leftX = in.readInt();
        this.leftY = in.readInt();
        this.height = in.readInt();
        this.widght = in.readInt();
        this.relwidght = in.readInt();
        this.relHeight = in.readInt();
    }

    /**
     * The Parcelable machinery uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ThumbImgPosition> CREATOR = new Parcelable.Creator<ThumbImgPosition>() {
        @Override
        public ThumbImgPosition createFromParcel(Parcel source) {
            return new ThumbImgPosition(source);
        }

        @Override
        public ThumbImgPosition[] newArray(int size) {
            return new ThumbImgPosition[size];
        }
    };

}
