/*
 * Tracks one image through editing as four nullable strings: the original path from album or
 * camera, the edited output path, a remote path and location JSON. It is Parcelable so it can
 * travel in Android bundles and intents. writeToParcel and the Parcel constructor must use the
 * same field order: edit path first, then original, remote, and location JSON last.
 */
package ctrip.business.pic.edit.data;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTImageEditImageModel implements Parcelable {

    public static final String TAG = "CTImageEditImageModel";

    //通过相册，相机拿到的原始文件路径
    private String mOrgImagePath;
    //编辑后的路径
    private String mEditImagePath;
    //远程图片的路径
    private String mRemoteImagePath;
    //Lbs的json数据
    private String mLbsJsonString;

    public CTImageEditImageModel() {
    }

    public String getEditImagePath() {
        return mEditImagePath;
    }

    public String getLbsJsonString() {
        return mLbsJsonString;
    }

    public String getOrgImagePath() {
        return mOrgImagePath;
    }

    public String getRemoteImagePath() {
        return mRemoteImagePath;
    }

    public void setEditImagePath(String editImagePath) {
        this.mEditImagePath = editImagePath;
    }

    public void setLbsJsonString(String lbsJsonString) {
        this.mLbsJsonString = lbsJsonString;
    }

    public void setOrgImagePath(String orgImagePath) {
        this.mOrgImagePath = orgImagePath;
    }

    public void setRemoteImagePath(String remoteImagePath) {
        this.mRemoteImagePath = remoteImagePath;
    }



    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor exactly. Reordering only one side
        // silently swaps values between fields after unparceling, because every field is a String.
        dest.writeString(mEditImagePath);
        dest.writeString(mOrgImagePath);
        dest.writeString(mRemoteImagePath);
        dest.writeString(mLbsJsonString);
    }


    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    protected CTImageEditImageModel(Parcel in) {
        mEditImagePath = in.readString();
        mOrgImagePath = in.readString();
        mRemoteImagePath = in.readString();
        mLbsJsonString = in.readString();
    }

    /**
     * The Parcelable contract requires this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CTImageEditImageModel> CREATOR = new Creator<CTImageEditImageModel>() {
        @Override
        public CTImageEditImageModel createFromParcel(Parcel in) {
            return new CTImageEditImageModel(in);
        }

        @Override
        public CTImageEditImageModel[] newArray(int size) {
            return new CTImageEditImageModel[size];
        }
    };

}
