/*
 * Message body for a shared location, with coordinates as doubles plus address, point-of-interest
 * name, city, country, thumbnail URL, business extension and title, all copied through an Android
 * Parcel. obtain fills only the coordinates, address and country, and the other fields are set
 * afterwards. writeToParcel and the Parcel constructor use one fixed order that begins with title,
 * then longitude and latitude. CREATOR rebuilds instances through that constructor.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * The location message body.
 */
public class IMLocationMessage extends IMMessageContent {

    private double lng; // the longitude of location.
    private double lat; // the latitude of location.
    private String address; // the address of location.

    private String poiname; // the detail address of location.

    private String city;

    private String country; // the country.

    private String thumburl; // the thumbnail of location.

    private String ext; // the ext for business.

    private String title;

    /**
     * Longitude comes before latitude, so obtain(120.0, 30.0, ...) stores lng 120.0 and lat 30.0.
     */
    private IMLocationMessage(double lng, double lat, String address,
                              String country) {
        this.lng = lng;
        this.lat = lat;
        this.address = address;
        this.country = country;
    }

    /**
     * The returned body still has poiname, city, thumburl, ext and title set to null, so callers
     * that need them must use the setters.
     */
    public static IMLocationMessage obtain(double lng, double lat,
                                           String address, String country) {
        IMLocationMessage model = new IMLocationMessage(lng, lat, address,
                country);
        return model;
    }

    public IMLocationMessage() {
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getExt() {
        return ext;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoiname() {
        return poiname;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, title);
        // Coordinates are written as doubles and read back with readDoubleFromParcel, in the same
        // slots between title and address.
        ParcelUtil.writeToParcel(dest, lng);
        ParcelUtil.writeToParcel(dest, lat);
        ParcelUtil.writeToParcel(dest, address);
        ParcelUtil.writeToParcel(dest, poiname);
        ParcelUtil.writeToParcel(dest, city);
        ParcelUtil.writeToParcel(dest, country);
        ParcelUtil.writeToParcel(dest, thumburl);
        ParcelUtil.writeToParcel(dest, ext);
    }

    public IMLocationMessage(Parcel in) {
        this.setTitle(ParcelUtil.readFromParcel(in));
        this.setLng(ParcelUtil.readDoubleFromParcel(in));
        this.setLat(ParcelUtil.readDoubleFromParcel(in));
        this.setAddress(ParcelUtil.readFromParcel(in));
        this.setPoiname(ParcelUtil.readFromParcel(in));
        this.setCity(ParcelUtil.readFromParcel(in));
        this.setCountry(ParcelUtil.readFromParcel(in));
        this.setThumburl(ParcelUtil.readFromParcel(in));
        this.setExt(ParcelUtil.readFromParcel(in));
    }

    /**
     * Passes Parcel data to the Parcel constructor so Android can recreate location bodies and
     * arrays of them.
     */
    public static final Creator<IMLocationMessage> CREATOR = new Creator<IMLocationMessage>() {

        @Override
        public IMLocationMessage createFromParcel(Parcel source) {
            return new IMLocationMessage(source);
        }

        @Override
        public IMLocationMessage[] newArray(int size) {
            return new IMLocationMessage[size];
        }
    };

}
