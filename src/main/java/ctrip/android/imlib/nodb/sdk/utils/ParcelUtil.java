/*
 * Each writeToParcel overload puts an int flag before the value and each read method checks that
 * flag first, so a caller must read fields in the order they were written and with the matching
 * type.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes nullable values to a parcel behind a presence flag (1 present, 0 null) and reads them back
 * in the same order.
 */
public class ParcelUtil {

    public static void writeToParcel(Parcel dest, String value) {
        // Example: null writes just 0, while "ab" writes 1 and then the string. Mixing types
        // between write and read, such as writing a Long and reading an Integer, misaligns every
        // later field.
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static void writeToParcel(Parcel dest, Integer value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeInt(value);
        }
    }

    public static void writeToParcel(Parcel dest, Long value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeLong(value);
        }
    }

    public static void writeToParcel(Parcel dest, Double value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeDouble(value);
        }
    }

    public static void writeToParcel(Parcel dest, Parcelable value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeParcelable(value, 0);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> clazz) {
        // Any flag other than 1 counts as absent, so no value is read.
        if (in.readInt() != 1) {
            return null;
        }
        // With a null clazz, the class loader of ParcelUtil is used to load the stored
        // Parcelable's class.
        return in.readParcelable(clazz == null ? ParcelUtil.class.getClassLoader() : clazz.getClassLoader());
    }

    public static Integer readIntFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readInt() : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readLong() : null;
    }

    public static Double readDoubleFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readDouble() : null;
    }
}
