/*
 * Holds a latitude and longitude tagged with a GeoType and converts the pair between BD09, GCJ02
 * and WGS84 through GeoConvert. convertBD02LatLng hands back a separate Baidu LatLng and leaves
 * the stored numbers alone, while the other three conversion methods overwrite latitude, longitude
 * and coordinateType in place, and only when GeoConvert yields a point. Three of the four
 * conversion methods first store a null or UNKNOWN type as GCJ02; convetTypeLatLng stores UNKNOWN
 * instead. The Parcel form carries only the type and the two numbers, so the gcj02 and wgs84
 * sub-objects are lost across a Parcel.
 */
package ctrip.android.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoPoint;
import ctrip.geo.convert.GeoType;

import java.io.Serializable;

/**
 * 坐标系类型 参考 {link CTLbsCoordinate#CTCoordinateType},新增了 UNKNOWN 类型
 */
public class CtripMapLatLng implements Parcelable, Serializable {

    private double latitude;
    private double longitude;
    /**
     * May be null or UNKNOWN; it takes part in equals and hashCode, and the conversion methods
     * read it to pick the source datum.
     */
    private GeoType coordinateType;
    /**
     * Stored only through its setter; no conversion method, equals, hashCode or the Parcel code
     * reads or updates it.
     */
    private CoordinateGcj02 coordinate_gcj02;
    private CoordinateWgs84 coordinate_wgs84;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Matching is case-insensitive, so text differing from a GeoType name only in letter case
     * still maps to that type. Null or any other text gives UNKNOWN, because
     * String.equalsIgnoreCase(null) is false; the initial BD09 is overwritten on every path.
     */
    public static GeoType getMapTypeFromString(String coord) {
        GeoType type = GeoType.BD09;
        if (GeoType.BD09.getName().equalsIgnoreCase(coord)) {
            type = GeoType.BD09;
        } else if (GeoType.GCJ02.getName().equalsIgnoreCase(coord)) {
            type = GeoType.GCJ02;
        } else if (GeoType.WGS84.getName().equalsIgnoreCase(coord)) {
            type = GeoType.WGS84;
        } else {
            type = GeoType.UNKNOWN;
        }
        return type;
    }

    /**
     * Switching on a null enum throws NullPointerException, which is why the argument must not be
     * null.
     */
    public static String getStringFromMapType(@NonNull GeoType type) {
        switch (type) {
            case UNKNOWN:
                return "unknown";
            case BD09:
                return "bd09";
            case GCJ02:
                return "gcj02";
            case WGS84:
                return "wgs84";
            default:
                return "unknown";
        }
    }

    public static class CoordinateGcj02 implements Serializable {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    public static class CoordinateWgs84 implements Serializable {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public GeoType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(GeoType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public CoordinateGcj02 getCoordinate_gcj02() {
        return coordinate_gcj02;
    }

    public void setCoordinate_gcj02(CoordinateGcj02 coordinate_gcj02) {
        this.coordinate_gcj02 = coordinate_gcj02;
    }

    public CoordinateWgs84 getCoordinate_wgs84() {
        return coordinate_wgs84;
    }

    public void setCoordinate_wgs84(CoordinateWgs84 coordinate_wgs84) {
        this.coordinate_wgs84 = coordinate_wgs84;
    }

    public void setLatLng(double lat, double lng){
        latitude = lat;
        longitude = lng;
    }

    /**
     * The type is stored as given, null included.
     */
    public CtripMapLatLng(GeoType type, double lat, double lng) {
        coordinateType = type;
        setLatLng(lat, lng);
    }

    /**
     * Leaves 0.0, 0.0 and a null type, which the conversion methods then resolve as described
     * above.
     */
    public CtripMapLatLng() {
    }

    /**
     * 转换成百度latlng
     * @return BD09
     */
    public LatLng convertBD02LatLng() {
        LatLng result = null;
        // This stores GCJ02 back into the object, so even this method, which returns a new value,
        // can change coordinateType.
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }
        // A BD09 source skips conversion and reaches the fallback below unchanged.
        if (coordinateType == GeoType.GCJ02 || coordinateType == GeoType.WGS84) {
            GeoPoint geoPoint = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, coordinateType, GeoType.BD09).geoPoint;
            if (geoPoint != null) {
                result = new LatLng(geoPoint.latitude, geoPoint.longitude);
            }
        }
        // Covers both a BD09 source and a conversion that gave no point: the stored numbers are
        // wrapped as they are.
        if (result == null) {
            result = new LatLng(latitude, longitude);
        }

        return result;
    }

    /**
     * 当前坐标系转换 先判断当前点的类型
     */
    public void convertGCJ02LatLng() {
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }
        // A GCJ02 source is left untouched.
        if (coordinateType == GeoType.BD09 || coordinateType == GeoType.WGS84) {
            GeoPoint geoPoint = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, coordinateType, GeoType.GCJ02).geoPoint;
            if (geoPoint != null) {
                this.latitude = geoPoint.latitude;
                this.longitude = geoPoint.longitude;
                // The type is taken from the returned point, so it matches whatever datum
                // GeoConvert reports.
                coordinateType = geoPoint.geoType;
            }
        }
    }

    /**
     * 只做wgs84 <-> gcj02的转换
     */
    public void convertWGS84LatLng() {
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }
        GeoType targetCoordinateType = GeoType.WGS84;
        // CTCoordinate2D takes longitude first. A point the check places in the mainland ends in
        // GCJ02 despite the method name, and any other point ends in WGS84.
        if (CTLocationUtil.isMainlandLocation(new CTCoordinate2D(longitude, latitude))) {
            targetCoordinateType = GeoType.GCJ02;
        }
        // A BD09 source is also converted here, even though the Javadoc mentions only WGS84 and
        // GCJ02.
        if (coordinateType != targetCoordinateType) {
            GeoPoint geoPoint = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, coordinateType, targetCoordinateType).geoPoint;
            if (geoPoint != null) {
                this.latitude = geoPoint.latitude;
                this.longitude = geoPoint.longitude;
                coordinateType = geoPoint.geoType;
            }
        }
    }

    /**
     * 转换到指定坐标系
     */
    public void convetTypeLatLng(GeoType locationType) {
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            // Unlike the other conversion methods, a null type becomes UNKNOWN, so GeoConvert
            // receives UNKNOWN as the source.
            coordinateType = GeoType.UNKNOWN;
        }
        // A null target, or a target equal to the current type, leaves the object unchanged.
        if (locationType != null && coordinateType != locationType) {
            ConvertResult result = GeoConvert.convertByGeoPoint(this.latitude, this.longitude, coordinateType, locationType);
            // After a successful conversion both the coordinates and coordinateType are updated.
            if (result != null && result.geoPoint != null) {
                this.latitude = result.geoPoint.latitude;
                this.longitude = result.geoPoint.longitude;
                coordinateType = result.geoPoint.geoType;
            }
        }
    }

    @Override
    public String toString() {
        // coordinateType is omitted, so two points that differ only in type print identically.
        return "CtripMapLatLng{"
                + "latitude=" + latitude
                + ", longitude=" + longitude
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CtripMapLatLng that = (CtripMapLatLng) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits values used in hashCode.
        if (Double.compare(that.latitude, latitude) != 0) {
            return false;
        }
        if (Double.compare(that.longitude, longitude) != 0) {
            return false;
        }
        // The type takes part in equality, so the same numbers in BD09 and GCJ02 are not equal.
        return coordinateType == that.coordinateType;
    }

    @Override
    public int hashCode() {
        // Each double is folded to an int by XOR-ing its high and low 32 bits, then combined with
        // multiplier 31 over the same three fields that equals compares.
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (coordinateType != null ? coordinateType.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null type. Storing the ordinal ties the parcel to the declaration order
        // of GeoType's constants.
        dest.writeInt(this.coordinateType == null ? -1 : this.coordinateType.ordinal());
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Reads must follow the write order exactly: the int type, then latitude, then longitude.
     */
    protected CtripMapLatLng(Parcel in) {
        int tmpCoordinateType = in.readInt();
        this.coordinateType = tmpCoordinateType == -1 ? null : GeoType.values()[tmpCoordinateType];
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<CtripMapLatLng> CREATOR = new Parcelable.Creator<CtripMapLatLng>() {
        @Override
        public CtripMapLatLng createFromParcel(Parcel source) {
            return new CtripMapLatLng(source);
        }

        @Override
        public CtripMapLatLng[] newArray(int size) {
            return new CtripMapLatLng[size];
        }
    };
}
