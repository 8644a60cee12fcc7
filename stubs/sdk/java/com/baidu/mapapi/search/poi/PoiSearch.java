// Stand-in for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi). No POI service: it
// holds a few places, and a nearby search answers those within the option's radius of its point,
// nearest first.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Comparator;

import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;

public class PoiSearch {
    /** Name, address, then GCJ-02 latitude and longitude of each held place (BD09 is worked out). */
    private static final Object[][] PLACES = {
            {"虹桥国际机场", "上海市长宁区虹桥路2550号", 31.1979, 121.3363},
            {"首都国际机场", "北京市顺义区首都机场路", 40.0522, 116.6100},
            {"天府广场", "四川省成都市青羊区人民南路一段86号", 30.6574, 104.0659},
            {"成都东站", "四川省成都市成华区邛崃山路333号", 30.6297, 104.1412},
            {"宝安国际机场", "广东省深圳市宝安区机场路", 22.6393, 113.8107},
    };

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Starts a nearby search; the listener gets the held places within the radius, nearest first. */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option == null || option.location == null || listener == null) {
            return false;
        }
        PoiResult result = new PoiResult();
        for (Object[] place : PLACES) {
            ConvertResult bd = GeoConvert.convertByGeoPoint((Double) place[2], (Double) place[3], GeoType.GCJ02, GeoType.BD09);
            PoiAddrInfo info = new PoiAddrInfo();
            info.name = (String) place[0];
            info.address = (String) place[1];
            info.location = new LatLng(bd.geoPoint.latitude, bd.geoPoint.longitude);
            if (DistanceUtil.getDistance(option.location, info.location) <= option.radius) {
                result.getAllAddr().add(info);
            }
        }
        // The option's sortType is ignored: results are always nearest first, even for
        // comprehensive.
        result.getAllAddr().sort(Comparator.comparingDouble(info -> DistanceUtil.getDistance(option.location, info.location)));
        // The listener runs before searchNearby returns, unlike the SDK, which answers
        // asynchronously after its network search.
        listener.onGetPoiResult(result);
        return true;
    }
}
