/*
 * Carries a shared location: longitude and latitude as doubles, plus title, address, POI name,
 * city, country and a preview image URL. obtain fills only the coordinates, address and country,
 * and leaves the rest null for the setters. The object serializes to JSON keyed by field name and
 * is rebuilt by fastjson in obtainMessageContent. It is parceled positionally through
 * writeToParcel and the Parcel constructor, whose orders must stay identical.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * 地理位置消息，继承MessageContent，拥有封装、解析、序列化功能
 * 支持Parcelable，支持直接传输
 */
public class LocationMessage extends MessageContent{
    //标题
    private String title;
    //经度
    private double lng;
    //纬度
    private double lat;
    //具体地址
    private String address;
    //POI点的名称
    private String poiname;
    //城市名称
    private String city;
    //国家
    private String country;
    //预览图
    private String thumburl;
    
    /**
     * Longitude comes first, then latitude: obtain(121.5, 31.2, addr, country) sets lng to 121.5
     * and lat to 31.2. Swapping the two arguments stores a different point and raises no error.
     */
    public static LocationMessage obtain(double lng, double lat, String address, String country) {
        return new LocationMessage(lng,lat,address, country);
    }

    public static MessageContent obtainMessageContent(String messageContent) {
        return JSON.parseObject(messageContent,LocationMessage.class);
    }

    private LocationMessage(double lng, double lat, String address, String country){
        this.lng=lng;
        this.lat=lat;
        this.address=address;
        this.country=country;
    }

    /**
     * Needed by fastjson, which creates the instance empty and then fills properties by JSON key.
     */
    public LocationMessage(){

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

    @Override
    public String serialMessageContent() {
        // lng and lat go in as JSON numbers and the other fields as strings; the keys match the
        // field names so fastjson can map them back.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("title",title);
        jsonObject.put("lng",lng);
        jsonObject.put("lat",lat);
        jsonObject.put("thumburl",thumburl);
        jsonObject.put("address",address);
        jsonObject.put("poiname",poiname);
        jsonObject.put("city",city);
        jsonObject.put("country",country);
        return jsonObject.toJSONString();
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
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, lng);
        ParcelUtils.writeToParcel(dest, lat);
        ParcelUtils.writeToParcel(dest, address);
        ParcelUtils.writeToParcel(dest, poiname);
        ParcelUtils.writeToParcel(dest, city);
        ParcelUtils.writeToParcel(dest, country);
        ParcelUtils.writeToParcel(dest, thumburl);
    }

    /**
     * Mirrors writeToParcel step for step; reordering either side without the other would hand
     * fields the wrong values.
     */
    public LocationMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setLng(ParcelUtils.readDoubleFromParcel(in));
        setLat(ParcelUtils.readDoubleFromParcel(in));
        setAddress(ParcelUtils.readFromParcel(in));
        setPoiname(ParcelUtils.readFromParcel(in));
        setCity(ParcelUtils.readFromParcel(in));
        setCountry(ParcelUtils.readFromParcel(in));
        setThumburl(ParcelUtils.readFromParcel(in));
    }

    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            return new LocationMessage(source);
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
