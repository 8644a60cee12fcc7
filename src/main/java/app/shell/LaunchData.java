/*
 * Pairs an optional AbilityInfo with the bundle name, class name and component type used to launch
 * it, and carries them through a Parcel. The stream holds a presence int followed by the
 * AbilityInfo when it is present. Then comes a second presence int, which the writer always sets
 * to 1, followed by the two names and the type as an ordinal, or -1 for UNKNOWN.
 */
package app.shell;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * launch data
 */
public class LaunchData implements Parcelable {
    public AbilityInfo abilityInfo;
    public String bundleName;
    public String className;
    /**
     * Stays UNKNOWN unless set, and LaunchDataFactory does not set it.
     */
    public LaunchData.ComponentType type = ComponentType.UNKNOWN;

    /**
     * constructor
     */
    public LaunchData() {
        bundleName = "";
        className = "";
    }

    public LaunchData(Parcel in) {
        bundleName = "";
        className = "";
        type = ComponentType.UNKNOWN;
        // A zero flag leaves abilityInfo null. Otherwise AbilityInfo reads its fields from the
        // current position, so it must have been written at this exact point.
        if (in.readInt() != 0) {
            abilityInfo = AbilityInfo.CREATOR.createFromParcel(in);
        } else {
            abilityInfo = null;
        }
        // When this flag is zero, both names stay empty and type stays UNKNOWN.
        if (in.readInt() != 0) {
            bundleName = in.readString();
            className = in.readString();
            int columns = in.readInt();
            // Only an index from 0 to values().length - 1 is used. The -1 written for UNKNOWN
            // fails the check and keeps UNKNOWN, while 2 gives SERVICE.
            if (columns > -1 && columns < ComponentType.values().length) {
                type = ComponentType.values()[columns];
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (abilityInfo != null) {
            dest.writeInt(1);
            abilityInfo.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        // This flag is always 1, so a reader always goes on to read the names and the type.
        dest.writeInt(1);
        dest.writeString(bundleName);
        dest.writeString(className);
        if (type == ComponentType.UNKNOWN) {
            // UNKNOWN is sent as -1, and the early return keeps the loop below from writing a
            // second int.
            dest.writeInt(-1);
            return;
        }

        // The loop writes the ordinal of the constant equal to type; for DATA that is 3.
        for (int idx = 0; idx < ComponentType.values().length; idx++) {
            if (type == ComponentType.values()[idx]) {
                dest.writeInt(ComponentType.values()[idx].ordinal());
            }
        }
    }

    public static final Creator<LaunchData> CREATOR = new Creator<LaunchData>() {
        @Override
        public LaunchData createFromParcel(Parcel in) {
            return new LaunchData(in);
        }

        @Override
        public LaunchData[] newArray(int size) {
            return size >= 0 ? new LaunchData[size] : null;
        }
    };

    /**
     * ComponentType
     */
    public enum ComponentType {
        /**
         * The unknown
         */
        UNKNOWN,

        /**
         * The page
         */
        PAGE,

        /**
         * The service
         */
        SERVICE,

        /**
         * The data
         */
        DATA,

        /**
         * The web
         */
        WEB;

        /**
         * constructor
         */
        ComponentType() {
        }
    }
}
