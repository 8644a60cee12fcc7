/*
 * Plain holder for a location message, with coordinates, address, place names and a thumbnail URL,
 * filled from JSON by fastjson.
 */
package com.ctrip.implus.kit.location;

import com.alibaba.fastjson.JSON;

public class LocationParams {

  public double lng;
  public double lat;
  public String address;
  public String country;
  public String city;// 城市名
  public String thumburl;
  public String poiname;

  /**
   * fastjson matches JSON keys to the public fields by name. Keys absent from the JSON leave the
   * numbers at 0 and the strings at null.
   */
  public static LocationParams parseFormJsonStr(String jsonStr) {
    return JSON.parseObject(jsonStr, LocationParams.class);
  }

  @Override
  public String toString() {
    return "LocationParams{" +
            "lng=" + lng +
            ", lat=" + lat +
            ", address='" + address + '\'' +
            ", country='" + country + '\'' +
            ", city='" + city + '\'' +
            ", thumburl='" + thumburl + '\'' +
            ", poiname='" + poiname + '\'' +
            '}';
  }
}
