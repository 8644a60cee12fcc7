// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): a plain holder of one fix,
// filled by the stand-in LocationClient; no positioning engine.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    public static final int LOCATION_WHERE_OUT_CN = 0;
    public static final int LOCATION_WHERE_IN_CN = 1;
    public static final int LOCATION_WHERE_UNKNOW = 2;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private int locType;
    private int locationWhere = LOCATION_WHERE_UNKNOW;
    private String coorType = "gcj02";
    private String buildingID;
    private String buildingName;
    private String floor;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public int getLocationWhere() { return locationWhere; }
    public void setLocationWhere(int locationWhere) { this.locationWhere = locationWhere; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    /** No positioning service: a fix has no description and no id. */
    public String getLocationDescribe() { return null; }
    public String getLocationID() { return null; }
    /**
     * Nothing sets the building fields, so they are always null. The SDK fills them when it finds
     * an indoor fix.
     */
    public String getBuildingID() { return buildingID; }
    public String getBuildingName() { return buildingName; }
    public String getFloor() { return floor; }
}
