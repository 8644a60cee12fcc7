/*
 * Holds one resolved location (country, province, destination, city entries, time zone, district
 * and recommended positions) and converts it between JSON and objects. The static createV2 builds
 * an instance from a main JSON object plus two optional position objects, using the private parse
 * helpers that take a JSONObject. toJSONObject goes the other way through the overloaded parse
 * helpers that take a model object and return a JSONObject. clone makes a copy in which every
 * nested object and list is new, so changing the copy leaves the original alone. No call order is
 * required; all state lives in public fields.
 */
package ctrip.android.location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain data holder with public fields plus getters and setters; the getters return the stored
 * list and object references as they are, so callers that change them change this instance.
 */
public class CTCtripCity implements Cloneable {
    /**
     * createV2 and clone always set this to a list, possibly empty; only toString and toJSONObject
     * read it, and toString uses its first element only.
     */
    public ArrayList<CityEntity> CityEntities;
    public String CountryEName;
    public String CountryId;
    public String CountryLocalName;
    public String CountryName;
    public String DestinationID;
    public String DestinationName;
    public DistrictPosition DistrictPosition;
    /**
     * Filled from the separate gsJson and htlJson arguments of createV2, not from the main JSON,
     * and left null when that argument is null.
     */
    public RecommendPosition GsCurrentCity;
    public RecommendPosition HtlCurrentCity;
    /**
     * Stays CTCtripCityTypeUnknown unless createV2 reads a matching ordinal; see CTLBSType.
     */
    public CTLBSType LBSType = CTLBSType.CTLBSTypeUnknown;
    public List<RecommendPosition> PositionMapList;
    public String ProvinceEName;
    public String ProvinceId;
    public String ProvinceLocalName;
    public String ProvinceName;
    public List<RecommendPosition> RecommendList;
    public List<RecommendPosition> RecommendMapList;
    /**
     * Defaults to "sdk" on every new instance; nothing in this class changes it except setSource,
     * and toString prints it first.
     */
    public String source = "sdk";
    /**
     * Neither update time is read by createV2 or written by toJSONObject; they are set only
     * through their setters and are copied by clone only through the field-by-field copy of
     * super.clone.
     */
    public long timeFromUpdate;
    public TimeZoneInfo TimeZoneInfo;
    public long timestampFromUpdate;

    /**
     * One geographic position, used for the hotel and other current-city entries and for the three
     * recommendation lists; all fields are Strings or ints, so a field-by-field copy is a full
     * copy.
     */
    public static class RecommendPosition implements Cloneable {
        public String geoCName;
        public int geoCategoryID;
        public String geoEName;
        public int geoID;
        public String geoLocalName;
        public String key;

        public String getGeoCName() {
            return this.geoCName;
        }

        public int getGeoCategoryID() {
            return this.geoCategoryID;
        }

        public String getGeoEName() {
            return this.geoEName;
        }

        public int getGeoID() {
            return this.geoID;
        }

        public String getGeoLocalName() {
            return this.geoLocalName;
        }

        public String getKey() {
            return this.key;
        }

        public void setGeoCName(String geoCName) {
            this.geoCName = geoCName;
        }

        public void setGeoCategoryID(int geoCategoryID) {
            this.geoCategoryID = geoCategoryID;
        }

        public void setGeoEName(String geoEName) {
            this.geoEName = geoEName;
        }

        public void setGeoID(int geoID) {
            this.geoID = geoID;
        }

        public void setGeoLocalName(String geoLocalName) {
            this.geoLocalName = geoLocalName;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * super.clone copies every field; since all fields are immutable Strings or ints, the copy
         * shares nothing that can change with the original.
         */
        protected RecommendPosition clone() {
            RecommendPosition recommendPosition;
            try {
                recommendPosition = (RecommendPosition) super.clone();
            } catch (CloneNotSupportedException e) {
                recommendPosition = new RecommendPosition();
                recommendPosition.geoID = this.geoID;
                recommendPosition.geoCategoryID = this.geoCategoryID;
                recommendPosition.geoCName = this.geoCName;
                recommendPosition.geoEName = this.geoEName;
                recommendPosition.geoLocalName = this.geoLocalName;
                recommendPosition.key = this.key;
            }
            return recommendPosition;
        }
    }

    /**
     * One entry of the city list read from "cityIDList"; every field is a String, and createV2
     * stores "" rather than null for any key that is absent.
     */
    public static class CityEntity implements Cloneable {
        public String CityCode;
        public String CityEName;
        public String CityID;
        public String CityLocalName;
        public String CityName;
        public String DistrictID;
        public String DistrictName;

        public String getCityCode() {
            return this.CityCode;
        }

        public String getCityEName() {
            return this.CityEName;
        }

        public String getCityID() {
            return this.CityID;
        }

        public String getCityLocalName() {
            return this.CityLocalName;
        }

        public String getCityName() {
            return this.CityName;
        }

        public String getDistrictID() {
            return this.DistrictID;
        }

        public String getDistrictName() {
            return this.DistrictName;
        }

        public void setCityCode(String cityCode) {
            this.CityCode = cityCode;
        }

        public void setCityEName(String cityEName) {
            this.CityEName = cityEName;
        }

        public void setCityID(String cityID) {
            this.CityID = cityID;
        }

        public void setCityLocalName(String cityLocalName) {
            this.CityLocalName = cityLocalName;
        }

        public void setCityName(String cityName) {
            this.CityName = cityName;
        }

        public void setDistrictID(String districtID) {
            this.DistrictID = districtID;
        }

        public void setDistrictName(String districtName) {
            this.DistrictName = districtName;
        }

        /**
         * Field-by-field copy via super.clone; the shared Strings cannot change, so the result is
         * independent of the original.
         */
        protected CityEntity clone() {
            CityEntity cityEntity;
            try {
                cityEntity = (CityEntity) super.clone();
            } catch (CloneNotSupportedException e) {
                cityEntity = new CityEntity();
                cityEntity.CityID = this.CityID;
                cityEntity.CityName = this.CityName;
                cityEntity.CityCode = this.CityCode;
                cityEntity.CityEName = this.CityEName;
                cityEntity.CityLocalName = this.CityLocalName;
                cityEntity.DistrictID = this.DistrictID;
                cityEntity.DistrictName = this.DistrictName;
            }
            return cityEntity;
        }
    }

    public static class DistrictPosition implements Cloneable {
        public String districtCName;
        public String districtEName;
        /**
         * Boxed Integer so that a DistrictPosition built without JSON input keeps null here, while
         * parsed input gets optInt's value, 0 when the key is missing.
         */
        public Integer districtID;

        public String getDistrictCName() {
            return this.districtCName;
        }

        public String getDistrictEName() {
            return this.districtEName;
        }

        public Integer getDistrictID() {
            return this.districtID;
        }

        public void setDistrictCName(String districtCName) {
            this.districtCName = districtCName;
        }

        public void setDistrictEName(String districtEName) {
            this.districtEName = districtEName;
        }

        public void setDistrictID(Integer districtID) {
            this.districtID = districtID;
        }

        /**
         * Copies the three fields through super.clone; the Integer and Strings are immutable, so
         * nothing shared can change.
         */
        protected DistrictPosition clone() {
            DistrictPosition districtPosition;
            try {
                districtPosition = (DistrictPosition) super.clone();
            } catch (CloneNotSupportedException e) {
                districtPosition = new DistrictPosition();
                districtPosition.districtID = this.districtID;
                districtPosition.districtCName = this.districtCName;
                districtPosition.districtEName = this.districtEName;
            }
            return districtPosition;
        }
    }

    /**
     * Time zone data copied as read from "timeZoneInfo"; the offsets are stored exactly as the
     * JSON gives them, with no unit conversion in this class.
     */
    public static class TimeZoneInfo implements Cloneable {
        public String timeZoneCName;
        public int timeZoneID;
        public String timeZoneName;
        public int utcOffSet;
        public int utcOffSetWithDst;

        public String getTimeZoneCName() {
            return this.timeZoneCName;
        }

        public int getTimeZoneID() {
            return this.timeZoneID;
        }

        public String getTimeZoneName() {
            return this.timeZoneName;
        }

        public int getUtcOffSet() {
            return this.utcOffSet;
        }

        public int getUtcOffSetWithDst() {
            return this.utcOffSetWithDst;
        }

        public void setTimeZoneCName(String timeZoneCName) {
            this.timeZoneCName = timeZoneCName;
        }

        public void setTimeZoneID(int timeZoneID) {
            this.timeZoneID = timeZoneID;
        }

        public void setTimeZoneName(String timeZoneName) {
            this.timeZoneName = timeZoneName;
        }

        public void setUtcOffSet(int utcOffSet) {
            this.utcOffSet = utcOffSet;
        }

        public void setUtcOffSetWithDst(int utcOffSetWithDst) {
            this.utcOffSetWithDst = utcOffSetWithDst;
        }

        /**
         * Copies all five fields through super.clone; ints and Strings are immutable, so the copy
         * is independent.
         */
        protected TimeZoneInfo clone() {
            TimeZoneInfo timeZoneInfo;
            try {
                timeZoneInfo = (TimeZoneInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                timeZoneInfo = new TimeZoneInfo();
                timeZoneInfo.timeZoneID = this.timeZoneID;
                timeZoneInfo.timeZoneName = this.timeZoneName;
                timeZoneInfo.timeZoneCName = this.timeZoneCName;
                timeZoneInfo.utcOffSet = this.utcOffSet;
                timeZoneInfo.utcOffSetWithDst = this.utcOffSetWithDst;
            }
            return timeZoneInfo;
        }
    }

    /**
     * createV2 maps the integer "lbsType" onto these constants by ordinal (Unknown 0, Hotel 1,
     * Destination 2), so reordering or inserting constants changes how incoming values are read.
     */
    public static enum CTLBSType {
        CTLBSTypeUnknown,
        CTLBSTypeHotel,
        CTLBSTypeDestination
    }

    /**
     * Returns null when json is null or when any step throws (the exception is logged); otherwise
     * every list field is non-null and TimeZoneInfo and DistrictPosition are always objects, even
     * when their keys are absent. htlJson and gsJson are optional and become null positions when
     * null.
     */
    public static CTCtripCity createV2(JSONObject json, JSONObject htlJson, JSONObject gsJson) {
        if (json == null) {
            return null;
        }
        try {
            int i;
            CTCtripCity city = new CTCtripCity();
            // optInt gives 0 for a missing or non-numeric key, so the check works by ordinal:
            // lbsType 1 gives Hotel, 2 gives Destination, and 0, 3 or -1 leave LBSType at its
            // Unknown default.
            i = json.optInt("lbsType");
            if (i == CTLBSType.CTLBSTypeHotel.ordinal()) {
                city.LBSType = CTLBSType.CTLBSTypeHotel;
            } else if (i == CTLBSType.CTLBSTypeDestination.ordinal()) {
                city.LBSType = CTLBSType.CTLBSTypeDestination;
            }
            // optString returns "" for an absent key, so these string fields end up empty rather
            // than null when the server omits them.
            city.CountryName = json.optString("country");
            city.CountryEName = json.optString("countryEName");
            city.CountryLocalName = json.optString("countryLocalName");
            city.CountryId = json.optString("countryId");
            city.ProvinceName = json.optString("province");
            city.ProvinceEName = json.optString("provinceEName");
            city.ProvinceLocalName = json.optString("provinceLocalName");
            city.ProvinceId = json.optString("provinceId");
            // The destination fields are read from the "districtID" and "districtName" keys of the
            // top-level object.
            city.DestinationID = json.optString("districtID");
            city.DestinationName = json.optString("districtName");
            JSONArray ja = json.optJSONArray("cityIDList");
            // The list is created before the null check so callers get an empty list, not null,
            // when "cityIDList" is missing or empty.
            city.CityEntities = new ArrayList();
            if (ja != null && ja.length() > 0) {
                for (i = 0; i < ja.length(); i++) {
                    JSONObject temp = ja.optJSONObject(i);
                    // optJSONObject gives null for elements that are not objects, so such entries
                    // are skipped; for an array of three objects and one number, three entities
                    // are added.
                    if (temp != null) {
                        CityEntity cityEntity = new CityEntity();
                        cityEntity.CityID = temp.optString("cityID");
                        cityEntity.CityName = temp.optString("cityName");
                        cityEntity.CityCode = temp.optString("cityCode");
                        cityEntity.CityEName = temp.optString("cityEName");
                        cityEntity.CityLocalName = temp.optString("cityLocalName");
                        cityEntity.DistrictID = temp.optString("districtID");
                        cityEntity.DistrictName = temp.optString("districtName");
                        city.CityEntities.add(cityEntity);
                    }
                }
            }
            // parseTimeZone and parseDisPosition never return null; with a missing key they return
            // an object holding default values (ints 0, Strings and districtID null).
            city.TimeZoneInfo = parseTimeZone(json.optJSONObject("timeZoneInfo"));
            city.DistrictPosition = parseDisPosition(json.optJSONObject("districtPosition"));
            // parseRecPosition returns null for a null argument, so HtlCurrentCity and
            // GsCurrentCity are null when the caller passes no JSON for them.
            city.HtlCurrentCity = parseRecPosition(htlJson);
            city.GsCurrentCity = parseRecPosition(gsJson);
            // The three position lists are filled the same way: each starts as a new empty list,
            // and elements that are not JSON objects make parseRecPosition return null and are
            // dropped.
            ja = json.optJSONArray("recommendList");
            city.RecommendList = new ArrayList();
            if (ja != null && ja.length() > 0) {
                for (i = 0; i < ja.length(); i++) {
                    // For an array like [{"geoID":5}, "x"], one position with geoID 5 and
                    // geoCategoryID 0 is added and the string element is skipped.
                    RecommendPosition recommendPosition = parseRecPosition(ja.optJSONObject(i));
                    if (recommendPosition != null) {
                        city.RecommendList.add(recommendPosition);
                    }
                }
            }
            ja = json.optJSONArray("positionMapList");
            city.PositionMapList = new ArrayList();
            if (ja != null && ja.length() > 0) {
                for (i = 0; i < ja.length(); i++) {
                    RecommendPosition recommendPosition = parseRecPosition(ja.optJSONObject(i));
                    if (recommendPosition != null) {
                        city.PositionMapList.add(recommendPosition);
                    }
                }
            }
            ja = json.optJSONArray("recommendMapList");
            city.RecommendMapList = new ArrayList();
            if (ja != null && ja.length() > 0) {
                for (i = 0; i < ja.length(); i++) {
                    RecommendPosition recommendPosition = parseRecPosition(ja.optJSONObject(i));
                    if (recommendPosition != null) {
                        city.RecommendMapList.add(recommendPosition);
                    }
                }
            }
            return city;
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
            return null;
        }
    }

    /**
     * Reads into a fresh DistrictPosition; with null input all three fields stay null, while with
     * an object missing "districtID" the boxed optInt result makes districtID 0.
     */
    private static DistrictPosition parseDisPosition(JSONObject json) {
        DistrictPosition districtPosition = new DistrictPosition();
        if (json != null) {
            districtPosition.districtID = json.optInt("districtID");
            districtPosition.districtCName = json.optString("districtCName");
            districtPosition.districtEName = json.optString("districtEName");
        }
        return districtPosition;
    }

    /**
     * Unlike the time zone and district helpers, this one returns null for null input, which
     * createV2 uses to drop array elements that are not objects.
     */
    private static RecommendPosition parseRecPosition(JSONObject json) {
        RecommendPosition recommendPosition = null;
        if (json != null) {
            recommendPosition = new RecommendPosition();
            recommendPosition.geoID = json.optInt("geoID");
            recommendPosition.geoCategoryID = json.optInt("geoCategoryID");
            recommendPosition.geoCName = json.optString("geoCName");
            recommendPosition.geoEName = json.optString("geoEName");
            recommendPosition.geoLocalName = json.optString("geoLocalName");
            recommendPosition.key = json.optString("key");
        }
        return recommendPosition;
    }

    /**
     * Always returns an object; null input leaves ints at 0 and Strings at null, while an object
     * missing keys gives 0 and "".
     */
    private static TimeZoneInfo parseTimeZone(JSONObject json) {
        TimeZoneInfo timeZoneInfo = new TimeZoneInfo();
        if (json != null) {
            timeZoneInfo.timeZoneID = json.optInt("timeZoneID");
            timeZoneInfo.timeZoneName = json.optString("timeZoneName");
            timeZoneInfo.timeZoneCName = json.optString("timeZoneCName");
            timeZoneInfo.utcOffSet = json.optInt("utcOffSet");
            timeZoneInfo.utcOffSetWithDst = json.optInt("utcOffSetWithDst");
        }
        return timeZoneInfo;
    }

    public ArrayList<CityEntity> getCityEntities() {
        return this.CityEntities;
    }

    public String getCountryEName() {
        return this.CountryEName;
    }

    public String getCountryId() {
        return this.CountryId;
    }

    public String getCountryLocalName() {
        return this.CountryLocalName;
    }

    public String getCountryName() {
        return this.CountryName;
    }

    public String getDestinationID() {
        return this.DestinationID;
    }

    public String getDestinationName() {
        return this.DestinationName;
    }

    public DistrictPosition getDistrictPosition() {
        return this.DistrictPosition;
    }
    
    public RecommendPosition getGsCurrentCity() {
        return this.GsCurrentCity;
    }

    public RecommendPosition getHtlCurrentCity() {
        return this.HtlCurrentCity;
    }

    public CTLBSType getLBSType() {
        return this.LBSType;
    }

    public List<RecommendPosition> getPositionMapList() {
        return this.PositionMapList;
    }

    public String getProvinceEName() {
        return this.ProvinceEName;
    }

    public String getProvinceId() {
        return this.ProvinceId;
    }

    public String getProvinceLocalName() {
        return this.ProvinceLocalName;
    }

    public String getProvinceName() {
        return this.ProvinceName;
    }

    
    public List<RecommendPosition> getRecommendList() {
        return this.RecommendList;
    }

    public List<RecommendPosition> getRecommendMapList() {
        return this.RecommendMapList;
    }

    public String getSource() {
        return this.source;
    }

    public long getTimeFromUpdate() {
        return this.timeFromUpdate;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return this.TimeZoneInfo;
    }

    public long getTimestampFromUpdate() {
        return this.timestampFromUpdate;
    }

    public void setCityEntities(ArrayList<CityEntity> cityEntities) {
        this.CityEntities = cityEntities;
    }

    public void setCountryEName(String countryEName) {
        this.CountryEName = countryEName;
    }

    public void setCountryId(String countryId) {
        this.CountryId = countryId;
    }

    public void setCountryLocalName(String countryLocalName) {
        this.CountryLocalName = countryLocalName;
    }

    public void setCountryName(String countryName) {
        this.CountryName = countryName;
    }

    public void setDestinationID(String destinationID) {
        this.DestinationID = destinationID;
    }

    public void setDestinationName(String destinationName) {
        this.DestinationName = destinationName;
    }

    public void setDistrictPosition(DistrictPosition districtPosition) {
        this.DistrictPosition = districtPosition;
    }
    
    public void setGsCurrentCity(RecommendPosition gsCurrentCity) {
        this.GsCurrentCity = gsCurrentCity;
    }

    public void setHtlCurrentCity(RecommendPosition htlCurrentCity) {
        this.HtlCurrentCity = htlCurrentCity;
    }

    public void setLBSType(CTLBSType lBSType) {
        this.LBSType = lBSType;
    }

    public void setPositionMapList(List<RecommendPosition> positionMapList) {
        this.PositionMapList = positionMapList;
    }

    public void setProvinceEName(String provinceEName) {
        this.ProvinceEName = provinceEName;
    }

    public void setProvinceId(String provinceId) {
        this.ProvinceId = provinceId;
    }

    public void setProvinceLocalName(String provinceLocalName) {
        this.ProvinceLocalName = provinceLocalName;
    }

    public void setProvinceName(String provinceName) {
        this.ProvinceName = provinceName;
    }

    public void setRecommendList(List<RecommendPosition> recommendList) {
        this.RecommendList = recommendList;
    }

    public void setRecommendMapList(List<RecommendPosition> recommendMapList) {
        this.RecommendMapList = recommendMapList;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimeFromUpdate(long timeFromUpdate) {
        this.timeFromUpdate = timeFromUpdate;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.TimeZoneInfo = timeZoneInfo;
    }

    public void setTimestampFromUpdate(long timestampFromUpdate) {
        this.timestampFromUpdate = timestampFromUpdate;
    }

    /**
     * Writes the instance with capitalised key names (for example "CountryName", "CityEntities",
     * "GeoID") that differ from the keys createV2 reads, so this output is not in the input shape
     * of createV2. Returns null if any put or iteration throws.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            // The enum object itself is stored; when the JSON is turned into text it appears
            // through its toString, the constant name such as CTLBSTypeHotel.
            json.put("LBSType", this.LBSType);
            json.put("CountryName", this.CountryName);
            json.put("CountryEName", this.CountryEName);
            json.put("CountryLocalName", this.CountryLocalName);
            json.put("CountryId", this.CountryId);
            json.put("ProvinceName", this.ProvinceName);
            json.put("ProvinceEName", this.ProvinceEName);
            json.put("ProvinceLocalName", this.ProvinceLocalName);
            json.put("ProvinceId", this.ProvinceId);
            json.put("DestinationID", this.DestinationID);
            json.put("DestinationName", this.DestinationName);
            // List keys are written only for non-empty lists, so an empty or null list produces no
            // key at all rather than an empty array.
            if (this.CityEntities != null && this.CityEntities.size() > 0) {
                JSONArray ja = new JSONArray();
                Iterator iterator = this.CityEntities.iterator();
                while (iterator.hasNext()) {
                    // Elements are not null-checked here; a null element throws, which the outer
                    // catch turns into a null return for the whole method.
                    CityEntity cityEntity = (CityEntity) iterator.next();
                    JSONObject jo = new JSONObject();
                    jo.put("CityID", cityEntity.CityID);
                    jo.put("CityName", cityEntity.CityName);
                    jo.put("CityCode", cityEntity.CityCode);
                    jo.put("CityEName", cityEntity.CityEName);
                    jo.put("CityLocalName", cityEntity.CityLocalName);
                    jo.put("DistrictID", cityEntity.DistrictID);
                    jo.put("DistrictName", cityEntity.DistrictName);
                    ja.put(jo);
                }
                json.put("CityEntities", ja);
            }
            // The model-to-JSON overload returns null only for a null position, so absent
            // current-city positions leave their keys out.
            JSONObject htlJson = parseRecPosition(this.HtlCurrentCity);
            if (htlJson != null) {
                json.put("HtlCurrentCity", htlJson);
            }
            JSONObject gsJson = parseRecPosition(this.GsCurrentCity);
            if (gsJson != null) {
                json.put("GsCurrentCity", gsJson);
            }
            // htlJson is reused as a scratch variable for the time zone and district objects; each
            // value is put under its own key before being replaced.
            htlJson = parseTimeZone(this.TimeZoneInfo);
            if (htlJson != null) {
                json.put("TimeZoneInfo", htlJson);
            }
            htlJson = parseDisPosition(this.DistrictPosition);
            if (htlJson != null) {
                json.put("DistrictPosition", htlJson);
            }
            // Null elements in the position lists are skipped, because parseRecPosition returns
            // null for them; a list of only nulls still writes an empty array under its key.
            if (this.RecommendList != null && this.RecommendList.size() > 0) {
                JSONArray ja = new JSONArray();
                Iterator iterator = this.RecommendList.iterator();
                while (iterator.hasNext()) {
                    RecommendPosition recommendPosition = (RecommendPosition) iterator.next();
                    // Each position becomes an object with keys GeoID, GeoCategoryID, GeoCName,
                    // GeoEName, GeoLocalName and Key.
                    JSONObject jo = parseRecPosition(recommendPosition);
                    if (jo != null) {
                        ja.put(jo);
                    }
                }
                json.put("RecommendList", ja);
            }
            if (this.PositionMapList != null && this.PositionMapList.size() > 0) {
                JSONArray ja = new JSONArray();
                Iterator iterator = this.PositionMapList.iterator();
                while (iterator.hasNext()) {
                    RecommendPosition recommendPosition = (RecommendPosition) iterator.next();
                    JSONObject jo = parseRecPosition(recommendPosition);
                    if (jo != null) {
                        ja.put(jo);
                    }
                }
                json.put("PositionMapList", ja);
            }
            // The last list is handled with an early return, so when RecommendMapList is null or
            // empty the object is returned without a "RecommendMapList" key.
            if (this.RecommendMapList == null || this.RecommendMapList.size() <= 0) {
                return json;
            }
            JSONArray ja = new JSONArray();
            Iterator iterator = this.RecommendMapList.iterator();
            while (iterator.hasNext()) {
                RecommendPosition recommendPosition = (RecommendPosition) iterator.next();
                JSONObject jo = parseRecPosition(recommendPosition);
                if (jo != null) {
                    ja.put(jo);
                }
            }
            json.put("RecommendMapList", ja);
            return json;
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
        }

        return null;
    }

    /**
     * Gives the same object as toJSONObject, including its null result on failure.
     */
    public JSONObject toJSONObjectForHybrid() {
        return toJSONObject();
    }

    /**
     * Builds a short debug text; labels are joined without separators in places, e.g. source "sdk"
     * and Hotel give "Source:sdkLBSType:CTLBSTypeHotel".
     */
    public String toString() {
        String str = "";
        StringBuilder sb = new StringBuilder("Source:").append(this.source).append("LBSType:").append(this.LBSType).append("\nCountryName:").append(this.CountryName).append(", ProvinceName:").append(this.ProvinceName).append("\nDestinationName:").append(this.DestinationName).append(", DestinationID").append(this.DestinationID);
        // Only the first city entry is printed; with no entries the text simply ends after the
        // destination ID.
        if (!(this.CityEntities == null || this.CityEntities.size() <= 0)) {
            str = "\nCityName:" + this.CityEntities.get(0).CityName + ", CityID:" + this.CityEntities.get(0).CityID;
        }
        return sb.append(str).toString();
    }

    /**
     * Starts from super.clone, which copies all fields including the two update times, then
     * replaces every nested object and list with a new copy so the result shares no changeable
     * state with this instance.
     */
    protected CTCtripCity clone() {
        CTCtripCity copy;
        try {
            copy = (CTCtripCity) super.clone();
        } catch (CloneNotSupportedException e) {
            // Fallback copy of the scalar fields only; the nested objects and lists are filled in
            // by the steps below in either case.
            copy = new CTCtripCity();
            copy.CountryName = this.CountryName;
            copy.CountryEName = this.CountryEName;
            copy.CountryLocalName = this.CountryLocalName;
            copy.CountryId = this.CountryId;
            copy.ProvinceName = this.ProvinceName;
            copy.ProvinceEName = this.ProvinceEName;
            copy.ProvinceLocalName = this.ProvinceLocalName;
            copy.ProvinceId = this.ProvinceId;
            copy.DestinationID = this.DestinationID;
            copy.DestinationName = this.DestinationName;
            copy.LBSType = this.LBSType;
            copy.source = this.source;
        }
        if (copy == null) {
            return copy;
        }
        // The copied list always exists, even when the source list is null; null elements are
        // dropped and each remaining entity is cloned, so three entries with one null give a list
        // of two.
        ArrayList<CityEntity> temp = new ArrayList();
        if (this.CityEntities != null && this.CityEntities.size() > 0) {
            for (int i = 0; i < this.CityEntities.size(); i++) {
                if (this.CityEntities.get(i) != null) {
                    temp.add(this.CityEntities.get(i).clone());
                }
            }
        }
        copy.CityEntities = temp;
        // Nested objects are cloned only when present; when they are null the copy keeps the value
        // super.clone gave it, which is also null.
        if (this.TimeZoneInfo != null) {
            copy.TimeZoneInfo = this.TimeZoneInfo.clone();
        }
        if (this.DistrictPosition != null) {
            copy.DistrictPosition = this.DistrictPosition.clone();
        }
        if (this.HtlCurrentCity != null) {
            copy.HtlCurrentCity = this.HtlCurrentCity.clone();
        }
        if (this.GsCurrentCity != null) {
            copy.GsCurrentCity = this.GsCurrentCity.clone();
        }
        // Each of the three position lists gets a fresh ArrayList of cloned, non-null elements;
        // temp2 is reassigned before each list so no two fields share one list.
        ArrayList<RecommendPosition> temp2 = new ArrayList();
        if (this.RecommendList != null && this.RecommendList.size() > 0) {
            for (RecommendPosition recommendPosition : this.RecommendList) {
                if (recommendPosition != null) {
                    temp2.add(recommendPosition.clone());
                }
            }
        }
        copy.RecommendList = temp2;
        temp2 = new ArrayList();
        if (this.PositionMapList != null && this.PositionMapList.size() > 0) {
            for (RecommendPosition recommendPosition : this.PositionMapList) {
                if (recommendPosition != null) {
                    temp2.add(recommendPosition.clone());
                }
            }
        }
        copy.PositionMapList = temp2;
        temp2 = new ArrayList();
        if (this.RecommendMapList != null && this.RecommendMapList.size() > 0) {
            for (RecommendPosition recommendPosition : this.RecommendMapList) {
                if (recommendPosition != null) {
                    temp2.add(recommendPosition.clone());
                }
            }
        }
        copy.RecommendMapList = temp2;
        return copy;
    }

    /**
     * Model-to-JSON counterpart of the JSONObject overload; returns null for a null position or
     * when a put throws, and toJSONObject then leaves out the "DistrictPosition" key.
     */
    private static JSONObject parseDisPosition(DistrictPosition position) {
        JSONObject json = null;
        if (position != null) {
            try {
                JSONObject temp = new JSONObject();
                // A null districtID, as from parsing without input, is passed to put as a null
                // value.
                temp.put("DistrictID", position.districtID);
                temp.put("DistrictCName", position.districtCName);
                temp.put("DistrictEName", position.districtEName);
                json = temp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Writes all five fields under capitalised keys; returns null for null input or when a put
     * throws, so the caller omits the "TimeZoneInfo" key.
     */
    private static JSONObject parseTimeZone(TimeZoneInfo info) {
        JSONObject json = null;
        if (info != null) {
            try {
                JSONObject temp = new JSONObject();
                temp.put("TimeZoneID", info.timeZoneID);
                temp.put("TimeZoneName", info.timeZoneName);
                temp.put("TimeZoneCName", info.timeZoneCName);
                temp.put("UtcOffSet", info.utcOffSet);
                temp.put("UtcOffSetWithDst", info.utcOffSetWithDst);
                json = temp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Model-to-JSON overload used for the current-city fields and the list elements; a null
     * position gives null, which its callers treat as "leave out".
     */
    private static JSONObject parseRecPosition(RecommendPosition position) {
        JSONObject json = null;
        if (position != null) {
            try {
                JSONObject temp = new JSONObject();
                temp.put("GeoID", position.geoID);
                temp.put("GeoCategoryID", position.geoCategoryID);
                temp.put("GeoCName", position.geoCName);
                temp.put("GeoEName", position.geoEName);
                temp.put("GeoLocalName", position.geoLocalName);
                temp.put("Key", position.key);
                json = temp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
