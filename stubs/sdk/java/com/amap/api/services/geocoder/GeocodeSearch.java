// Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder). No address
// data: a reverse lookup answers on the main thread with the point itself as the address
// ("latitude,longitude"), with AMap's success code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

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
        if (target == null || query == null || query.getPoint() == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> target.onRegeocodeSearched(new RegeocodeResult(query,
                new RegeocodeAddress(String.format(Locale.ENGLISH, "%.6f,%.6f",
                        query.getPoint().getLatitude(), query.getPoint().getLongitude()))), 1000));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
