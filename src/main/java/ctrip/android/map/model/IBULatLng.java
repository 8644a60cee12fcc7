/*
 * A CtripMapLatLng that compares and hashes by its exact latitude and longitude, so it can act as
 * a set or map key. It reuses the superclass's parcel layout for both writing and reading.
 */
package ctrip.android.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.map.CtripMapLatLng;

public class IBULatLng extends CtripMapLatLng implements Parcelable {

    public static final Creator<IBULatLng> CREATOR = new Creator<IBULatLng>() {
        @Override
        public IBULatLng createFromParcel(@NonNull Parcel in) {
            return new IBULatLng(in);
        }

        @Override
        public IBULatLng[] newArray(int size) {
            return new IBULatLng[size];
        }
    };

    public IBULatLng(double latitude, double longitude) {
        setLatLng(latitude, longitude);
    }

    public IBULatLng(@NonNull Parcel in) {
        super(in);
    }

    /**
     * Only another IBULatLng can be equal. Coordinates are compared with ==, so 31.2304 and
     * 31.23040001 count as different points.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof IBULatLng) {
            IBULatLng t = (IBULatLng) obj;
            return this.getLatitude() == t.getLatitude() && this.getLongitude() == t.getLongitude();
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Folds each coordinate's 64-bit pattern into 32 bits the way Double.hashCode does, then
        // combines them as lat times 31 plus lng.
        long latitude = Double.doubleToLongBits(getLatitude());
        long longitude = Double.doubleToLongBits(getLongitude());
        return (((int)(latitude ^ (latitude >>> 32))) * 31) + (int)(longitude ^ (longitude >>> 32));
    }

    @NonNull
    @Override
    public String toString() {
        return "lat " + getLatitude() + " lng " + getLongitude();
    }

    /**
     * Delegates to the superclass, so the Parcel constructor's super(in) reads back exactly what
     * is written here.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
