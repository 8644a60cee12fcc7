/*
 * Gets one cached fix from Android's LocationManager synchronously, without asking for fresh
 * updates. startLocating takes the last known GPS location, falls back to the network one,
 * converts it, and calls the listener once with success or failure.
 */
package ctrip.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * One fix from the system's location providers (GPS first, then network), for backup and
 * comparison with the SDK's result.
 */
class CTSystemLocationClient {
    private final Context mContext;

    CTSystemLocationClient(Context context) {
        this.mContext = context;
    }

    public void startLocating(SimpleLocationListener listener) {
        // With a null listener it returns at once, without touching the location service.
        if (listener == null) {
            return;
        }
        Location location = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Network is tried only when GPS has no cached location.
                if (location == null) {
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (Exception e) {
            LocationLogUtil.e("system locating failed: " + e);
        }
        CTCoordinate2D coordinate = CTLocationUtil.getCoordinateFromLocation(location);
        // Whatever CTLocationUtil rejects ends in onLocationFailed.
        if (CTLocationUtil.isValidLocation(coordinate)) {
            listener.onLocationSuccess(coordinate);
        } else {
            listener.onLocationFailed();
        }
    }
}
