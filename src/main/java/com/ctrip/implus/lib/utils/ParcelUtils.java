/*
 * Writes nullable String, Integer, Long and Double values to a Parcel and reads them back. Reads
 * must follow the same order and types as the writes, because the Parcel holds no field names.
 */
package com.ctrip.implus.lib.utils;

import android.os.Parcel;

/**
 * Writes nullable values to a Parcel (a 1 before a value, a 0 for null) and reads them back in
 * the same order.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        // Example: null writes just 0, while "abc" writes 1 and then the string. The flag lets a
        // null survive the round trip.
        out.writeInt(value == null ? 0 : 1);
        if (value != null) out.writeString(value);
    }

    public static void writeToParcel(Parcel out, Integer value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) out.writeInt(value);
    }

    public static void writeToParcel(Parcel out, Long value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) out.writeLong(value);
    }

    public static void writeToParcel(Parcel out, Double value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) out.writeDouble(value);
    }

    public static String readFromParcel(Parcel in) {
        // Any flag other than 1 reads as null without consuming a value, so a mismatched order
        // shifts every later read.
        return in.readInt() == 1 ? in.readString() : null;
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
