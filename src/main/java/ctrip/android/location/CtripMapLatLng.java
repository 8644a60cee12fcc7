/*
 * Holds one point as latitude, longitude and a GeoType tag, plus optional WGS84 and GCJ02 copies
 * kept in nested holders, and converts it between coordinate systems through GeoConvert. The
 * convert methods read the tag and fill in a default when it is missing. convertBD02LatLng returns
 * a new LatLng, while the other three overwrite latitude, longitude and the tag in place, so later
 * calls see the converted point. The Parcel form carries only the tag ordinal and the two doubles,
 * so the nested holders are lost across a Parcel; Java serialization keeps every field.
 */
package ctrip.android.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import ctrip.foundation.ProguardKeep;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoPoint;
import ctrip.geo.convert.GeoType;

import java.io.Serializable;

@ProguardKeep
public class CtripMapLatLng implements Parcelable, Serializable {
    private double latitude;
    private double longitude;
    /**
     * Coordinate system of latitude and longitude. It may be null: the GCJ02, BD and WGS84
     * converters treat null or UNKNOWN as GCJ02, while convetTypeLatLng turns null into UNKNOWN.
     */
    private GeoType coordinateType;
    /**
     * Side copies set only through their setters. Nothing here keeps them in step with latitude
     * and longitude, and equals, toString and the Parcel form ignore them.
     */
    private CoordinateWgs84 coordinate_wgs84;
    private CoordinateGcj02 coordinate_gcj02;

    @SuppressWarnings("unused")
    public GeoType getCoordinateType() {
        return coordinateType;
    }

    /**
     * 坐标点类型 转换为 String
     *
     * @param mapType 坐标点类型
     * @return String
     */
    public static String getStringFromMapType(GeoType mapType) {
        // The three known types map to lowercase names, and anything else, UNKNOWN included, maps
        // to "unknown". A null mapType throws NullPointerException at the enum switch.
        String mapTypeStr;
        switch (mapType) {
            case BD09:
                mapTypeStr = "bd09";
                break;
            case GCJ02:
                mapTypeStr = "gcj02";
                break;
            case WGS84:
                mapTypeStr = "wgs84";
                break;
            default:
                mapTypeStr = "unknown";
                break;
        }
        return mapTypeStr;
    }

    /**
     * String 转 坐标点类型
     *
     * @param mapType String 类型
     * @return 坐标点类型
     */
    public static GeoType getMapTypeFromString(String mapType) {
        GeoType geoType;
        // The match ignores case against each type's getName(), so upper- and lowercase spellings
        // both resolve. A null argument never matches, and unmatched input falls through to
        // UNKNOWN.
        if (GeoType.BD09.getName().equalsIgnoreCase(mapType)) {
            geoType = GeoType.BD09;
        } else if (GeoType.GCJ02.getName().equalsIgnoreCase(mapType)) {
            geoType = GeoType.GCJ02;
        } else if (GeoType.WGS84.getName().equalsIgnoreCase(mapType)) {
            geoType = GeoType.WGS84;
        } else {
            geoType = GeoType.UNKNOWN;
        }
        return geoType;
    }

    /**
     * Leaves the tag null and both coordinates at 0.0, so the converters treat the point as GCJ02
     * until a type is set.
     */
    public CtripMapLatLng() {
        super();
    }

    public void setCoordinateType(GeoType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public CoordinateWgs84 getCoordinate_wgs84() {
        return coordinate_wgs84;
    }

    public void setCoordinate_wgs84(CoordinateWgs84 coordinate_wgs84) {
        this.coordinate_wgs84 = coordinate_wgs84;
    }


    /**
     * Plain pair with no range checks on its setters.
     */
    @ProguardKeep
    public static class CoordinateWgs84 implements Serializable {
        private double latitude;
        private double longitude;

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }

    public CoordinateGcj02 getCoordinate_gcj02() {
        return coordinate_gcj02;
    }

    public void setCoordinate_gcj02(CoordinateGcj02 coordinate_gcj02) {
        this.coordinate_gcj02 = coordinate_gcj02;
    }

    @ProguardKeep
    public static class CoordinateGcj02 implements Serializable {
        private double latitude;
        private double longitude;

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }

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

    /**
     * Only the coordinates change and the tag stays as it was, so set the type separately if the
     * new values are in another system.
     */
    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs latitude, longitude and coordinateType to match. Double.compare counts
        // NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. The nested holders are
        // not compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CtripMapLatLng coord = (CtripMapLatLng) o;
        if (Double.compare(coord.latitude, latitude) != 0)
            return false;
        if (Double.compare(coord.longitude, longitude) != 0)
            return false;
        //noinspection SimplifiableIfStatement
        if (coordinateType != coord.coordinateType)
            return false;

        return true;
    }

    @Override
    public String toString() {
        // The tag is omitted, so points in different systems can print identically.
        return "CtripMapLatLng{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * 将当前的坐标点转换成 BD 坐标系
     *
     * @return LatLng
     */
    public LatLng convertBD02LatLng() {
        LatLng target;
        // A null or UNKNOWN tag is written back as GCJ02, so the object's tag can change here even
        // though its coordinates never do.
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }

        // Only GCJ02 and WGS84 sources are converted. A BD09 point is copied as it is, and a null
        // geoPoint also falls back to the raw values.
        if (coordinateType == GeoType.GCJ02 || coordinateType == GeoType.WGS84) {
            ConvertResult result = GeoConvert.convertByGeoPoint(latitude, longitude, coordinateType, GeoType.BD09);
            if (result.geoPoint != null) {
                GeoPoint geoPoint = result.geoPoint;
                target = new LatLng(geoPoint.latitude, geoPoint.longitude);
            } else {
                target = new LatLng(latitude, longitude);
            }
        } else {
            target = new LatLng(latitude, longitude);
        }
        return target;
    }

    /**
     * 将当前的坐标点转换成 GCJ02 坐标系，直接修改当前对象
     */
    public void convertGCJ02LatLng() {
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }

        // Converts in place only from BD09 or WGS84; a GCJ02 or defaulted point is left untouched.
        // The new tag comes from the returned geoPoint, and a null geoPoint leaves the object in
        // its old system.
        if (coordinateType == GeoType.BD09 || coordinateType == GeoType.WGS84) {
            ConvertResult result = GeoConvert.convertByGeoPoint(latitude, longitude, coordinateType, GeoType.GCJ02);
            if (result.geoPoint != null) {
                GeoPoint geoPoint = result.geoPoint;
                latitude = geoPoint.latitude;
                longitude = geoPoint.longitude;
                coordinateType = geoPoint.geoType;
            }
        }
    }

    /**
     * 将当前的坐标点转换成 WGS84 坐标系
     */
    public void convertWGS84LatLng() {
        if (coordinateType == null || coordinateType == GeoType.UNKNOWN) {
            coordinateType = GeoType.GCJ02;
        }

        // The target depends on location. If CTLocationUtil.isMainlandLocation reports the
        // unconverted point as mainland, the target is GCJ02, so such a point ends up in GCJ02
        // rather than WGS84.
        GeoType safeType = GeoType.WGS84;
        // Arguments go in longitude then latitude here, while GeoConvert below takes latitude then
        // longitude.
        CTCoordinate2D coordinate2D = new CTCoordinate2D(longitude, latitude);
        if (CTLocationUtil.isMainlandLocation(coordinate2D)) {
            safeType = GeoType.GCJ02;
        }
        if (coordinateType != safeType) {
            ConvertResult result = GeoConvert.convertByGeoPoint(latitude, longitude, coordinateType, safeType);
            if (result.geoPoint != null) {
                GeoPoint geoPoint = result.geoPoint;
                latitude = geoPoint.latitude;
                longitude = geoPoint.longitude;
                coordinateType = geoPoint.geoType;
            }
        }
    }

    /**
     * 将当前的坐标点转换成 指定坐标系
     */
    public void convetTypeLatLng(GeoType newType) {
        // A null tag becomes UNKNOWN here, not GCJ02, and UNKNOWN is then passed to GeoConvert as
        // the source. This step runs before the newType check, so even a call with null newType
        // rewrites a null tag.
        if (coordinateType == null) {
            coordinateType = GeoType.UNKNOWN;
        }
        if (newType == null) {
            return;
        }
        // For example, a BD09 point asked for GCJ02 calls GeoConvert once and, on success, takes
        // both values and the tag from the result. Equal types, a null result or a null geoPoint
        // leave the object unchanged.
        if (coordinateType != newType) {
            ConvertResult result = GeoConvert.convertByGeoPoint(latitude, longitude, coordinateType, newType);
            if (result != null) {
                if (result.geoPoint != null) {
                    GeoPoint geoPoint = result.geoPoint;
                    latitude = geoPoint.latitude;
                    // The coordinates and coordinateType are both updated from the converted point.
                    longitude = geoPoint.longitude;
                    coordinateType = geoPoint.geoType;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (ordinal, latitude, longitude) must match the reads in
        // CtripMapLatLng(Parcel); -1 marks a null tag.
        dest.writeInt(this.coordinateType == null ? -1 : this.coordinateType.ordinal());
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public CtripMapLatLng(GeoType geoType, double latitude, double longitude) {
        this.coordinateType = geoType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected CtripMapLatLng(Parcel in) {
        int tmpCoordinateType = in.readInt();
        // The ordinal is looked up in GeoType.values(), so reordering or removing GeoType
        // constants changes what a written ordinal decodes to.
        this.coordinateType = tmpCoordinateType == -1 ? null : GeoType.values()[tmpCoordinateType];
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    /**
     * Parcelable factory that delegates to the protected Parcel constructor.
     */
    public static final Creator<CtripMapLatLng> CREATOR = new Creator<CtripMapLatLng>() {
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
