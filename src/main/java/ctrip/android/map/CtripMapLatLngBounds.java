/*
 * Pairs two CtripMapLatLng corners as a rectangle, with public fields also reachable through
 * getters and setters. Nothing checks that the corners are really north-east and south-west, or
 * that they share one coordinate type. Parceling delegates to CtripMapLatLng's own Parcel form, so
 * each corner keeps only its type and two numbers.
 */
package ctrip.android.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CtripMapLatLngBounds implements Parcelable, Serializable {
    public CtripMapLatLng southwest;
    public CtripMapLatLng northeast;

    public CtripMapLatLngBounds() {
    }

    /**
     * Northeast comes first here, the reverse of the field declaration order.
     */
    public CtripMapLatLngBounds(CtripMapLatLng northeast, CtripMapLatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public CtripMapLatLng getSouthwest() {
        return southwest;
    }

    public void setSouthwest(CtripMapLatLng southwest) {
        this.southwest = southwest;
    }

    public CtripMapLatLng getNortheast() {
        return northeast;
    }

    public void setNortheast(CtripMapLatLng northeast) {
        this.northeast = northeast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Northeast is written before southwest; the Parcel constructor must read them in that
        // same order.
        dest.writeParcelable(this.northeast, flags);
        dest.writeParcelable(this.southwest, flags);
    }

    protected CtripMapLatLngBounds(Parcel in) {
        // CtripMapLatLng's class loader is passed so its CREATOR can be found; a null corner
        // written above reads back as null.
        this.northeast = in.readParcelable(CtripMapLatLng.class.getClassLoader());
        this.southwest = in.readParcelable(CtripMapLatLng.class.getClassLoader());
    }

    public static final Parcelable.Creator<CtripMapLatLngBounds> CREATOR = new Parcelable.Creator<CtripMapLatLngBounds>() {
        @Override
        public CtripMapLatLngBounds createFromParcel(Parcel source) {
            return new CtripMapLatLngBounds(source);
        }

        @Override
        public CtripMapLatLngBounds[] newArray(int size) {
            return new CtripMapLatLngBounds[size];
        }
    };
}
