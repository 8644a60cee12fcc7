/*
 * Data for one place in the POI list; from records the coordinate type of latitude and longitude.
 */
package com.ctrip.implus.kit.location;

import com.ctrip.implus.kit.location.CtripLatLng.CTLatLngType;

public class POIInfo{
    public String placeID;
    public String title;
    public String subTitle;
    public double latitude;
    public double longitude;
    public CTLatLngType from;
    public String vicinity;
    public String country;
    public String url;
    public String callBack;
}
