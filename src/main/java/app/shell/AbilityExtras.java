/*
 * Parcelable wrapper around a Bundle that writes the bundle to the parcel and reads it back; both
 * constructors leave data non-null.
 */
package app.shell;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra key/value data of an ability, carried in a Bundle.
 */
public class AbilityExtras implements Parcelable {
    public Bundle data;

    public AbilityExtras() {
        data = new Bundle();
    }

    public AbilityExtras(Parcel in) {
        // Reads with this class's loader so parcelables inside can be restored; a null bundle in
        // the parcel becomes an empty one.
        data = in.readBundle(AbilityExtras.class.getClassLoader());
        if (data == null) {
            data = new Bundle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    public static final Creator<AbilityExtras> CREATOR = new Creator<AbilityExtras>() {
        @Override
        public AbilityExtras createFromParcel(Parcel in) {
            return new AbilityExtras(in);
        }

        @Override
        public AbilityExtras[] newArray(int size) {
            // A negative size yields null instead of throwing.
            return size >= 0 ? new AbilityExtras[size] : null;
        }
    };
}
