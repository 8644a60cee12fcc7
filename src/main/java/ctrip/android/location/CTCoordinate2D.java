/*
 * Holds one geographic fix (longitude, latitude and accuracy in metres) plus labels for where it
 * lies and where it came from. The three-argument constructor, to which the others delegate,
 * derives countryType and HMTType through updateAllTypes. The plain setters change fields without
 * recomputing those labels. toJSONObjectForHybrid turns the fix into a JSON object with lat/lng
 * keys and region flags. parseCoor builds a fix from a JSON object with latitude/longitude keys
 * and returns null when CTLocationUtil rejects it.
 */
package ctrip.android.location;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纬度、精度等地理坐标信息
 */
public class CTCoordinate2D implements Cloneable {
    /**
     * 初始化经纬度为非法值，在经纬度未初始化时也可以用作判断依据
     */
    public static final double kInvalidLongitude = -180;
    /**
     * Both invalid markers are -180, the value the no-argument constructor starts from.
     */
    public static final double kInvalidLatitude = -180;
    /**
     * 经度
     */
    public double longitude;
    /**
     * 纬度
     */
    public double latitude;
    /**
     * 精度，单位：米
     */
    public double accuracy;
    /**
     * 经纬度所在位置的国家类型
     */
    public CTCountryType countryType = CTCountryType.UNKNOWN;
    /**
     * 定位来源，例如：百度sdk，ctlocation
     */
    public String provider = "";
    /**
     * 定位来源，如百度网络定位、百度GPS定位、谷歌网络定位、谷歌GPS定位等
     */
    public String source = "sdk";

    /**
     * 坐标系
     */
    public CTCoordinateType coordinateType = CTCoordinateType.UNKNOWN;
    /**
     * HMT type
     */
    public CTHMTType HMTType = CTHMTType.NONE;
    /**
     * 是否来自缓存
     */
    public boolean fromCache = false;
    /**
     * Null unless set by a caller; CTBDLocationClient sets it from the SDK's in-China flag.
     */
    public WHERE fromWhere;
    public long timeFromUpdate;
    public long timestampFromUpdate;

    public CTCoordinate2D() {
        // Starts at the invalid markers with accuracy -1, so the fix counts as unset until its
        // fields are filled.
        this(kInvalidLongitude, kInvalidLatitude, -1);
    }

    public CTCoordinate2D(double longitude, double latitude) {
        // Defaults accuracy to 10 m.
        this(longitude, latitude, 10);
    }

    public CTCoordinate2D(double longitude, double latitude, double accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        // Classification reads the fields just assigned, so it must stay after them.
        updateAllTypes();
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Like the other setters, this does not call updateAllTypes; call it after changing longitude
     * or latitude so countryType and HMTType follow.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public CTCountryType getCountryType() {
        return countryType;
    }

    public void setCountryType(CTCountryType countryType) {
        this.countryType = countryType;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public CTCoordinateType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(CTCoordinateType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public CTHMTType getHMTType() {
        return HMTType;
    }

    public void setHMTType(CTHMTType HMTType) {
        this.HMTType = HMTType;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public long getTimeFromUpdate() {
        return timeFromUpdate;
    }

    public void setTimeFromUpdate(long timeFromUpdate) {
        this.timeFromUpdate = timeFromUpdate;
    }

    public long getTimestampFromUpdate() {
        return timestampFromUpdate;
    }

    public void setTimestampFromUpdate(long timestampFromUpdate) {
        this.timestampFromUpdate = timestampFromUpdate;
    }

    /**
     * 返回基本信息，主要供日志打印使用
     */
    @Override
    public String toString() {
        // Omits coordinateType, fromCache and the update times, so log lines do not show them.
        return String.format("Longitude:%s, Latitude:%s\n" +
                        "CountryType:%s, HMTType:%s\n" +
                        "Accuracy:%s, Provider:%s, Source:%s",
                longitude, latitude, countryType, HMTType,
                accuracy, provider, source);
    }

    /**
     * 更新所有类型标识，坐标对象创建时会自动调用
     */
    public void updateAllTypes() {
        // Country and HMT labels are decided independently. Within each, the first matching check
        // wins, so a point passing both the domestic and oversea checks is Domestic, and Hong Kong
        // is tested before Macau and Taiwan.
        if (CTLocationUtil.isDemosticLocation(this)) {
            countryType = CTCountryType.Domestic;
        } else if (CTLocationUtil.isOverseaLocation(this)) {
            countryType = CTCountryType.OVERSEA;
        } else {
            countryType = CTCountryType.UNKNOWN;
        }

        if (CTLocationUtil.isHongkongLocation(this)) {
            HMTType = CTHMTType.HONGKONG;
        } else if (CTLocationUtil.isMacauLocation(this)) {
            HMTType = CTHMTType.MACAU;
        } else if (CTLocationUtil.isTaiwanLocation(this)) {
            HMTType = CTHMTType.TAIWAN;
        } else {
            HMTType = CTHMTType.NONE;
        }
    }

    @Override
    protected CTCoordinate2D clone() {
        CTCoordinate2D clone = null;
        try {
            // The class implements Cloneable, so Object.clone normally succeeds with a
            // field-by-field shallow copy; the catch branch builds the copy by hand.
            clone = (CTCoordinate2D) super.clone();
        } catch (CloneNotSupportedException e) {
            clone = new CTCoordinate2D();
            clone.accuracy = accuracy;
            clone.latitude = latitude;
            clone.longitude = longitude;
            clone.provider = provider;
            clone.coordinateType = coordinateType;
            clone.countryType = countryType;
            clone.HMTType = HMTType;
            clone.source = source;
            clone.timeFromUpdate = timeFromUpdate;
            clone.timestampFromUpdate = timestampFromUpdate;
        }
        return clone;
    }

    public JSONObject toJSONObjectForHybrid() {
        JSONObject dic2 = new JSONObject();
        // Stays Unknown for any coordinateType other than WGS84 and GCJ02.
        String geoType = "Unknown";
        try {
            dic2.put("accuracy", this.accuracy);
            dic2.put("lat", this.latitude);
            dic2.put("lng", this.longitude);
            if (this.coordinateType == CTCoordinateType.WGS84) {
                geoType = "WGS84";
            } else if (this.coordinateType == CTCoordinateType.GCJ02) {
                geoType = "GCJ02";
            }
            // Example: a Domestic fix with HMTType HONGKONG gets isHMT true and the HONGKONG name.
            // A Domestic fix with NONE gets isChinaMainLand, and an UNKNOWN country adds no region
            // flag at all.
            if (CTCountryType.OVERSEA == this.countryType) {
                dic2.put("isOverSea", true);
            } else if (CTCountryType.Domestic == this.countryType) {
                if (this.HMTType != CTHMTType.NONE) {
                    dic2.put("isHMT", true);
                    dic2.put("HMTType", this.HMTType.getName());
                } else {
                    dic2.put("isChinaMainLand", true);

                }
            }
            dic2.put("geoType", geoType);
        } catch (JSONException e) {
            // On a JSON error the keys already written are still returned.
            e.printStackTrace();
        }
        return dic2;
    }

    public static CTCoordinate2D parseCoor(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // optDouble returns NaN for a missing or non-numeric key, and that NaN flows into the
        // coordinate.
        double latitude = jsonObject.optDouble("latitude");
        double longitude = jsonObject.optDouble("longitude");
        double accuracy = jsonObject.optDouble("accuracy");
        // The constructor derives countryType and HMTType from these coordinates. countryType is
        // overwritten below by the inChina flag, while HMTType keeps the derived value.
        CTCoordinate2D coor = new CTCoordinate2D(longitude, latitude, -1);
        coor.provider = "CtripLocation";
        coor.source = jsonObject.optString("source");
        coor.accuracy = accuracy;
        // A missing inChina key counts as true, giving Domestic.
        coor.countryType = jsonObject.optBoolean("inChina", true) ? CTCountryType.Domestic : CTCountryType.OVERSEA;

        String coordType = jsonObject.optString("coordType", "");
        // Matches coordType exactly against each enum's getName(); an absent key becomes the empty
        // default and falls through to UNKNOWN.
        if (TextUtils.equals(CTCoordinateType.GCJ02.getName(), coordType)) {
            coor.coordinateType = CTCoordinateType.GCJ02;
        } else if (TextUtils.equals(CTCoordinateType.WGS84.getName(), coordType)) {
            coor.coordinateType = CTCoordinateType.WGS84;
        } else {
            coor.coordinateType = CTCoordinateType.UNKNOWN;
        }
        // Returns null instead of the fix when CTLocationUtil.isValidLocation rejects it.
        if (CTLocationUtil.isValidLocation(coor)) {
            return coor;
        } else {
            return null;
        }
    }

    /**
     * CTBDLocationClient maps the SDK's in-China flag onto these two values.
     */
    public enum WHERE {
        WHERE_IN_CN,
        WHERE_OUT_CN
    }
}
