/*
 * Holds a latitude/longitude pair tagged with its coordinate type: COMMON, BAIDU or GPS.
 * isBaiduLatLng mirrors the BAIDU type and is set only by the constructors.
 */
package com.ctrip.implus.kit.location;

public class CtripLatLng {
  public double latitude;
  public double longitude;
  public boolean isBaiduLatLng = false;

  public CTLatLngType mCTLatLngType = CTLatLngType.COMMON;

  public CtripLatLng(double lat, double lon) {
    this(lat, lon, CTLatLngType.COMMON);
  }

  /**
   * Maps true to BAIDU and false to COMMON, so this constructor never yields GPS.
   */
  @Deprecated
  public CtripLatLng(double latitude, double longitude, boolean isBaidu) {
   this(latitude,longitude,isBaidu ? CTLatLngType.BAIDU : CTLatLngType.COMMON);
  }

  public CtripLatLng(double latitude, double longitude, CTLatLngType type) {
    this.latitude = latitude;
    this.longitude = longitude;
    mCTLatLngType = type;
    if(mCTLatLngType == CTLatLngType.BAIDU){
      isBaiduLatLng = true;
    }
  }

  public enum CTLatLngType {
    COMMON, BAIDU, GPS
  }
}
