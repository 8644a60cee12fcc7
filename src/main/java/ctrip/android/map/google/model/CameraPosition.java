/*
 * Carries a map camera state, made of center, zoom and visible bounds, and can travel in an
 * Android Parcel or through Java serialization. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package ctrip.android.map.google.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapLatLngBounds;

import java.io.Serializable;

public class CameraPosition implements Parcelable, Serializable {

    public CtripMapLatLng center;
    public float zoom;
    public CtripMapLatLngBounds bound;

    public CameraPosition(CtripMapLatLng center, float zoom, CtripMapLatLngBounds bound) {
        this.center = center;
        this.zoom = zoom;
        this.bound = bound;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order center, zoom, bound must match the read order in the Parcel constructor;
     * changing one without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.center, flags);
        dest.writeFloat(this.zoom);
        dest.writeParcelable(this.bound, flags);
    }

    protected CameraPosition(Parcel in) {
        this.center = in.readParcelable(CtripMapLatLng.class.getClassLoader());
        this.zoom = in.readFloat();
        this.bound = in.readParcelable(CtripMapLatLngBounds.class.getClassLoader());
    }

    /**
     * Android requires this static CREATOR to rebuild Parcelable objects; it calls the protected
     * Parcel constructor.
     */
    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel source) {
            return new CameraPosition(source);
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };
}
