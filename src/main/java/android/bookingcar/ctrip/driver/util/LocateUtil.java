/*
 * Wraps the Baidu location client for one-shot fixes. Each request builds its own client set to
 * GCJ-02, with GPS on and a single answer. When the first location arrives, the client stops and
 * unregisters itself. startLocation is the same one-shot request under another name. Navigation
 * first takes such a fix of the driver's own position, then opens the map-app chooser with that
 * fix as the origin and the given point as the destination.
 */
package android.bookingcar.ctrip.driver.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.business.map.MapNavigationUtil;

/**
 * One-shot positions for the driver's services and pages (GCJ-02, the system the hub login and
 * {@link ZCContinuousLocationManager} read), and navigation to a point with a map app the driver picks.
 */
public class LocateUtil {
    private static LocateUtil instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized LocateUtil getInstance() {
        if (instance == null) {
            instance = new LocateUtil();
        }
        return instance;
    }

    /**
     * Asks for one position and hands it to the listener; the client stops after the first answer.
     */
    public void requestLocation(Context context, final BDLocationListener listener) {
        // Using the application context keeps the client from holding an activity, and a new
        // client per call means concurrent requests share no state.
        final LocationClient client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        option.setOnceLocation(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped and unregistered before the caller hears, so the caller's
                // listener is called once per request.
                client.stop();
                client.unRegisterLocationListener(this);
                listener.onReceiveLocation(location);
            }
        });
        client.start();
    }

    /**
     * The driving record's position for one tick.
     */
    public void startLocation(Context context, BDLocationListener listener) {
        requestLocation(context, listener);
    }

    /**
     * Offers the map apps for a route from the driver's position to the given point.
     */
    public void openThirdPartyNavigation(final Activity activity, String orderId, String uid, double latitude, double longitude,
            String rule) {
        // The destination coordinates go in as strings under both the plain and the _google keys,
        // with the same latitude and longitude for each.
        final Bundle destination = new Bundle();
        destination.putString("mGeoLongStr", String.valueOf(longitude));
        destination.putString("mGeoLatStr", String.valueOf(latitude));
        destination.putString("mGeoLongStr_google", String.valueOf(longitude));
        destination.putString("mGeoLatStr_google", String.valueOf(latitude));
        requestLocation(activity, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The origin is the fix just taken, and the third and fifth arguments are left
                // empty.
                MapNavigationUtil.getInstance(activity).popMapNavigationDialog(String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()), "", destination, "");
            }
        });
    }
}
