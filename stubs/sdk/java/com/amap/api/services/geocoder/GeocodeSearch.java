// Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder). No geocoding
// service: it holds a few places (GCJ-02, the datum of AMap's own points), and an address-of-point
// search answers, on the main thread, the address of the held place nearest to the point within
// 5 km, or no address when none is that close.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private static final double RADIUS_METRES = 5000;
    /** Latitude, longitude and address of each held place. */
    private static final Object[][] PLACES = {
            {31.1979, 121.3363, "上海市长宁区虹桥路2550号虹桥国际机场"},
            {40.0522, 116.6100, "北京市顺义区首都机场路首都国际机场"},
            {30.6574, 104.0659, "四川省成都市青羊区人民南路一段86号天府广场"},
            {30.6297, 104.1412, "四川省成都市成华区邛崃山路333号成都东站"},
            {22.6393, 113.8107, "广东省深圳市宝安区机场路宝安国际机场"},
    };

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        // The query's radius and latLonType go unused. A gps point is matched against the GCJ-02
        // places as it stands, where the SDK converts it first.
        LatLonPoint point = query.getPoint();
        RegeocodeAddress address = null;
        double best = RADIUS_METRES;
        for (Object[] place : PLACES) {
            double d = distance(point.getLatitude(), point.getLongitude(), (Double) place[0], (Double) place[1]);
            if (d <= best) {
                best = d;
                address = new RegeocodeAddress();
                address.setFormatAddress((String) place[2]);
            }
        }
        final RegeocodeResult result = new RegeocodeResult(query, address);
        new Handler(Looper.getMainLooper()).post(() -> target.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
