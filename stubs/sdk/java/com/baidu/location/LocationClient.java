// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). No positioning engine:
// a request hands on the device's last known fix (Android's LocationManager, GPS then network),
// shifted into the datum the option asks for and placed in or out of China by the project's
// CTLocationUtil, or TypeCriteriaException when there is none.
package com.baidu.location;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing; the SDK runs positioning as a foreground service that shows this notification.
     */
    public void enableLocInForeground(int id, Notification notification) {
    }

    public void startIndoorMode() {
    }

    public void stopIndoorMode() {
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
                if (!option.onceLocation && option.scanSpan >= 1000) {
                    handler.postDelayed(this, option.scanSpan);
                }
            }
        });
        return 0;
    }

    /**
     * No address, description or POI list is filled in, even when the option asks for them as the
     * SDK would.
     */
    private BDLocation locate() {
        BDLocation bdLocation = new BDLocation();
        Location fix = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                if (option.openGps) {
                    fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (fix == null) {
                    fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    type = BDLocation.TypeNetWorkLocation;
                }
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            bdLocation.setLocType(BDLocation.TypeCriteriaException);
            return bdLocation;
        }
        double lat = fix.getLatitude(), lng = fix.getLongitude();
        bdLocation.setLocationWhere(CTLocationUtil.isDemosticLocation(new CTCoordinate2D(lng, lat))
                ? BDLocation.LOCATION_WHERE_IN_CN : BDLocation.LOCATION_WHERE_OUT_CN);
        GeoType to = "bd09ll".equalsIgnoreCase(option.coorType) ? GeoType.BD09
                : "gcj02".equalsIgnoreCase(option.coorType) ? GeoType.GCJ02 : GeoType.WGS84;
        String coorType = option.coorType;
        if (to != GeoType.WGS84) {
            ConvertResult result = GeoConvert.convertByGeoPoint(lat, lng, GeoType.WGS84, to);
            if (result.geoPoint != null) {
                lat = result.geoPoint.latitude;
                lng = result.geoPoint.longitude;
            }
        } else {
            coorType = "wgs84";
        }
        bdLocation.setLatitude(lat);
        bdLocation.setLongitude(lng);
        bdLocation.setRadius(fix.getAccuracy());
        bdLocation.setCoorType(coorType);
        bdLocation.setLocType(type);
        return bdLocation;
    }
}
