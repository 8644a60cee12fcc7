/*
 * Holds the address of a point and the POIs around it. createV2 parses it from JSON,
 * toJSONObjectForHybrid writes it back as JSON for the hybrid layer, and clone copies it. Fields
 * are public and mutable. The strings default to empty and the POI list to an empty list, so of
 * the main fields only coordinate may be null.
 */
package ctrip.android.location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Address of a located coordinate, with the POIs near it.
 */
public class CTGeoAddress implements Cloneable {
    /**
     * Null unless set, for example by createV2; the JSON writer and clone both check for null.
     */
    public CTCoordinate2D coordinate;
    public String formattedAddress = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String streetNumber = "";
    public ArrayList<CTNearbyPOI> pois = new ArrayList<>();

    public static class CTNearbyPOI implements Cloneable {
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public String type;

        public CTNearbyPOI(String name, String address, double latitude, double longitude, String type) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
            this.type = type;
        }

        /**
         * Writes lat/lng, while createV2 reads POI positions from latitude/longitude.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("address", address);
            json.put("lat", latitude);
            json.put("lng", longitude);
            json.put("type", type);
            return json;
        }
    }

    /**
     * A null input gives null; otherwise missing keys read as empty strings through optString.
     */
    public static CTGeoAddress createV2(JSONObject json) {
        if (json == null) {
            return null;
        }
        CTGeoAddress address = new CTGeoAddress();
        address.formattedAddress = json.optString("address");
        address.country = json.optString("country");
        address.province = json.optString("province");
        address.city = json.optString("city");
        address.district = json.optString("district");
        address.street = json.optString("street");
        address.streetNumber = json.optString("streetNumber");
        // The constructor takes longitude first; a missing value falls back to the class's
        // invalid-longitude or invalid-latitude constant.
        address.coordinate = new CTCoordinate2D(json.optDouble("longitude", CTCoordinate2D.kInvalidLongitude),
                json.optDouble("latitude", CTCoordinate2D.kInvalidLatitude));
        JSONArray ja = json.optJSONArray("pois");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list may be shorter than
                // the array.
                JSONObject poi = ja.optJSONObject(i);
                if (poi != null) {
                    // A POI without latitude or longitude gets NaN from optDouble.
                    address.pois.add(new CTNearbyPOI(poi.optString("name"), poi.optString("address"),
                            poi.optDouble("latitude"), poi.optDouble("longitude"), poi.optString("type")));
                }
            }
        }
        return address;
    }

    /**
     * The keys differ from what createV2 reads (formattedAddress, lat and lng against address,
     * latitude and longitude), so this output is not read back by createV2.
     */
    public JSONObject toJSONObjectForHybrid() {
        JSONObject json = new JSONObject();
        try {
            json.put("formattedAddress", formattedAddress);
            json.put("country", country);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("street", street);
            json.put("streetNumber", streetNumber);
            // With no coordinate, lat and lng are left out rather than written as invalid values.
            if (coordinate != null) {
                json.put("lat", coordinate.latitude);
                json.put("lng", coordinate.longitude);
            }
            JSONArray ja = new JSONArray();
            for (CTNearbyPOI poi : pois) {
                ja.put(poi.toJSONObject());
            }
            json.put("pois", ja);
        } catch (JSONException e) {
            LocationLogUtil.e(e.toString());
        }
        return json;
    }

    @Override
    public CTGeoAddress clone() {
        try {
            // The shallow copy shares everything, so the coordinate and the list are replaced
            // below.
            CTGeoAddress clone = (CTGeoAddress) super.clone();
            clone.coordinate = coordinate != null ? coordinate.clone() : null;
            // A new list holding the same POI objects, so changing a POI's fields shows in both
            // copies, while adding or removing POIs does not.
            clone.pois = new ArrayList<>(pois);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            return this;
        }
    }

    @Override
    public String toString() {
        return "formattedAddress:" + formattedAddress + ", coordinate:" + coordinate;
    }
}
