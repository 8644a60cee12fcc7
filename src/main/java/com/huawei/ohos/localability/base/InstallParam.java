/*
 * Carries install options (user id, install flag, force flag and install mode) and round-trips
 * them through an Android Parcel. writeToParcel and the Parcel constructor handle the four fields
 * in the same order, userId, installFlag, forceInstall, installMode, because Parcel reads are
 * positional. CREATOR is what Android calls to rebuild an instance from that stream.
 */
package com.huawei.ohos.localability.base;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class InstallParam implements Parcelable {

    /**
     * Invalid user.
     */
    public static final int INVALID_USER = -2;

    public static final int NO_FLAG = 0;

    public static final int FLAG_ONE = 1;

    public static final Parcelable.Creator<InstallParam> CREATOR =
        new Parcelable.Creator<InstallParam>() {
            @Override
            public InstallParam createFromParcel(Parcel source) {
                return new InstallParam(source);
            }

            @Override
            public InstallParam[] newArray(int size) {
                // A negative size returns null instead of throwing.
                return (size >= 0) ? new InstallParam[size] : null;
            }
        };

    /**
     * the userId.
     */
    public int userId = INVALID_USER;

    /**
     * the installFlag.
     */
    public int installFlag = NO_FLAG;

    /**
     * the forceInstall.
     */
    public boolean forceInstall = false;

    /**
     * the installMode.
     */
    public int installMode = FLAG_ONE;


    /**
     * Read InstallParam object from parcel.
     *
     * @param source parcel object.
     */
    public InstallParam(Parcel source) {
        userId = source.readInt();
        installFlag = source.readInt();
        // Build.VERSION_CODES.Q read boolean based on the system version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 (Q) on, Parcel.readBoolean is used; earlier releases read an int where
            // any nonzero value means true. Writer and reader choose their branch from the SDK
            // level of the device they run on.
            forceInstall = source.readBoolean();
        } else {
            forceInstall = (source.readInt() != 0);
        }
        // installMode comes last; a new field has to be placed at the same position here and in
        // writeToParcel.
        installMode = source.readInt();
    }

    /**
     * InstallParam constructor.
     */
    public InstallParam() {
    }

    /**
     * Copy constructor.
     *
     * @param from from InstallParam object.
     */
    public InstallParam(InstallParam from) {
        userId = from.userId;
        installFlag = from.installFlag;
        installMode = from.installMode;
        // All four fields are copied, so the new object starts with the same values as from.
        forceInstall = from.forceInstall;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(installFlag);
        // Build.VERSION_CODES.Q write boolean based on the system version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(forceInstall);
        } else {
            // true is written as 1 and false as 0, which matches the nonzero test used when
            // reading.
            dest.writeInt(forceInstall ? 1 : 0);
        }
        dest.writeInt(installMode);
    }
}
