/*
 * Shows the device's current position on either a Baidu or a Google map view and can keep it
 * refreshed. Each constructor binds one map view and leaves the other null, so every public method
 * checks which view is set before doing anything. A one-shot position request goes to the
 * CTLocationManager singleton, and repeated updates come from the ContinuousLocationManager
 * singleton. Their callbacks draw either a custom current-position marker or, on Baidu with the
 * compass registered, the map's built-in my-location layer. Heading comes from the orientation
 * sensor through onSensorChanged, and remove() must be called to unregister the sensor and take
 * the markers off the map.
 */
package ctrip.android.map;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.baidu.CBaiduMarker;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.google.CGoogleMarker;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

/**
 * Acts as its own click handler, so it can be attached directly to a "locate me" button, and as
 * its own sensor listener, so checkSensorManager registers this instance.
 */
public class CMapLocation implements View.OnClickListener, SensorEventListener {
    /**
     * Last heading applied to the Baidu my-location data, in whole degrees taken from the sensor
     * reading.
     */
    private int mCurrentDirection = 0;
    /**
     * Last position in the coordinate form returned by convertBD02LatLng; onSensorChanged reuses
     * it so a heading change keeps the marker where it was.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    /**
     * Previous raw sensor reading, compared against each new one to decide whether the heading
     * moved enough to redraw.
     */
    private Double lastX = 0.0;
    private boolean enableDirection;
    /**
     * Set only by checkSensorManager and cleared only by remove(); it stops the listener from
     * being registered twice and decides whether showLocationMarker uses the compass layer.
     */
    private boolean hasSensorManagerRegistered;
    private CBaiduMapView mBaiduMapView;
    private CGoogleMapView mGoogleMapView;
    private MyLocationData locData;
    /**
     * Cached icon for Baidu's my-location layer; while it is non-null the layer has been enabled
     * at least once, which remove() and the continuous callbacks rely on.
     */
    private BitmapDescriptor mLocationMarker;
    private SensorManager mSensorManager;
    private CBaiduMarker mBaiduLocateMarker;
    private CGoogleMarker mGoogleLocateMarker;
    /**
     * Count of consecutive one-shot failures seen by gotoLocate's listener, reset to 0 on any
     * coordinate success.
     */
    private int mLocatedFailed;
    /**
     * A single shared listener slot: whichever show method last received a listener replaces the
     * previous one, for Baidu and Google alike.
     */
    private OnLocationMarkerShowedListener locationMarkerShowedListener;


    /**
     * Only the Baidu view is set here, so Google-specific methods return early for this instance.
     */
    public CMapLocation(CBaiduMapView mapView) {
        mBaiduMapView = mapView;
        mLocatedFailed = 0;
    }

    public CMapLocation(CGoogleMapView mapView) {
        mGoogleMapView = mapView;
        mLocatedFailed = 0;
    }
    
    /**
     * Takes effect on the next show or locate call, because only those calls invoke
     * checkSensorManager; turning it off does not unregister an already registered sensor.
     */
    public void enableLocationDirection(boolean enable) {
        enableDirection = enable;
    }
    
    public boolean isEnableDirection() {
        return enableDirection;
    }

    /**
     * Requests one position fix and moves the map to it, with animation, for whichever view is
     * bound.
     */
    private void gotoLocate() {

        /*
         * Skip locating after more than one failure in a row
         */
        if (mLocatedFailed > 1) {
            return;
        }

        // The compass is only used with Baidu, so the sensor is not registered for a Google view.
        if (mBaiduMapView != null && enableDirection) {
            checkSensorManager();
        }
        CTLocationManager locationManager = CTLocationManager.getInstance(FoundationContextHolder.getContext());
        // The second argument is true only when at least one earlier failure is recorded, and the
        // trailing true and Manual type are passed unchanged to the location manager.
        locationManager.startLocating("Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423", mLocatedFailed > 0, new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                // Any success clears the failure streak so later calls are not skipped.
                mLocatedFailed = 0;
                if (coordinate2D != null) {
                    if (mBaiduMapView != null) {
                        showLocationMarker(coordinate2D, true);
                    } else if (mGoogleMapView != null) {
                        addGoogleLocationMarker(coordinate2D, true);
                    }
                }
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failType) {
                switch(failType) {
                    case CTLocationFailTypeNotEnabled:
                        break;
                    case CTLocationFailTypeCoordinate:
                        break;
                    case CTLocationFailTypeTimeout:
                        break;
                    case CTLocationFailTypeGeoAddress:
                        break;
                    case CTLocationFailTypeCtripCity:
                        break;
                }
                // Every failure type falls through to this increment; the switch cases themselves
                // do nothing.
                mLocatedFailed++;
            }

            @Override
            public void onGeoAddressSuccess(CTGeoAddress ctAddressData) {

            }

            @Override
            public void onLocationCtripCity(CTCtripCity ctripCityData) {

            }
        },true, CTLocationType.Manual);
    }

    /**
     * Lazily obtains the sensor service and registers for the orientation sensor at UI rate. The
     * flag ensures a single registration no matter how many show methods call this.
     */
    private void checkSensorManager() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) FoundationContextHolder.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager != null && !hasSensorManagerRegistered) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
            hasSensorManagerRegistered = true;
        }
    }
    
    @Override
    public void onClick(View v) {
        // With neither view bound there is nothing to draw, so the click is ignored; otherwise the
        // failure count is reset so a user tap always gets a fresh attempt.
        if (mBaiduMapView != null || mGoogleMapView != null) {
            mLocatedFailed = 0;
            gotoLocate();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Updates only the Baidu my-location layer, since only Baidu views register the sensor.
        if (mBaiduMapView != null) {
            double x = event.values[SensorManager.DATA_X];
            // Redraws only when the reading moved by more than 1 from the previous event. For
            // example, lastX 10.0 and x 10.5 gives 0.5 and no redraw; a following x of 11.8
            // differs from 10.5 by 1.3, so the heading becomes 11.
            if (Math.abs(x - lastX) > 1.0) {
                mCurrentDirection = (int) x;
                locData = new MyLocationData.Builder()
                        .accuracy(mCurrentDirection)
                        .direction(mCurrentDirection)
                        .latitude(mCurrentLat)
                        .longitude(mCurrentLon)
                        .build();
                mBaiduMapView.getBaiduMap().setMyLocationData(locData);
            }
            // lastX is updated on every event, not only when a redraw happens, so the comparison
            // is always against the immediately previous reading.
            lastX = x;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Same as a tap on the locate button; the view argument is unused by onClick.
     */
    public void performMyLocation() {
        onClick(null);
    }

    private void addGoogleLocationMarker(ctrip.android.location.CTCoordinate2D location, boolean animate) {
        // Google markers are skipped until the map reports it has loaded, so a fix arriving
        // earlier is dropped rather than queued.
        if (mGoogleMapView == null || location == null || !mGoogleMapView.isMapLoaded()) {
            return;
        }

        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
        model.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        CtripMapLatLng coordinate = new CtripMapLatLng();
        coordinate.setLatLng(location.latitude, location.longitude);
        coordinate.setCoordinateType(CtripMapLatLng.getMapTypeFromString(location.coordinateType.getName()));
        model.mCoordinate = coordinate;

        // One marker per instance: created and added on the first fix, then updated in place so
        // repeated fixes never stack markers.
        if (mGoogleLocateMarker == null) {
            mGoogleLocateMarker = new CGoogleMarker.MarkerBuilder()
                    .setMapMarkerModel(model)
                    .setBindedMapView(mGoogleMapView)
                    .build();
            mGoogleLocateMarker.add();
        } else {
            mGoogleLocateMarker.update(model);
        }

        if (animate) {
            mGoogleMapView.animateToCoordinate(coordinate);
        }
        // The listener is notified after the marker is placed and after the camera move is
        // started.
        if (locationMarkerShowedListener != null) {
            locationMarkerShowedListener.onMarkerShowed(coordinate);
        }
    }

    /*
    * Add the marker of current location
    */
    private void addBaiduLocationMarker(ctrip.android.location.CTCoordinate2D location, boolean animate) {
        // Builds the same current-position model as showLocationMarker but always uses a custom
        // marker, independent of the compass state.
        if (mBaiduMapView == null || location == null) return;

        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
        model.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        CtripMapLatLng coordinate = new CtripMapLatLng();
        coordinate.setLatLng(location.latitude, location.longitude);
        coordinate.setCoordinateType(CtripMapLatLng.getMapTypeFromString(location.coordinateType.getName()));
        model.mCoordinate = coordinate;

        if (mBaiduLocateMarker == null) {
            mBaiduLocateMarker = new CBaiduMarker.MarkerBuilder()
                    .setMapMarkerModel(model)
                    .setBindedMapView(mBaiduMapView)
                    .build();
            mBaiduLocateMarker.add();
        } else {
            mBaiduLocateMarker.update(model);
        }

        // The converted coordinate is logged and then used for the camera move, so the log shows
        // exactly where the map was sent.
        LatLng latlng = model.mCoordinate.convertBD02LatLng();
        LogUtil.d("animateToCoordinate", latlng.latitude + "," + latlng.longitude);
        if (animate) {
            mBaiduMapView.animateToCoordinate(latlng);
        }
    }

    /**
     * Tears down in reverse of setup: the sensor first, so no heading update redraws after
     * cleanup, then both custom markers, then the Baidu my-location layer.
     */
    public void remove() {
        if (hasSensorManagerRegistered) {
            mSensorManager.unregisterListener(this);
            hasSensorManagerRegistered = false;
        }

        if (mBaiduLocateMarker != null) {
            mBaiduLocateMarker.remove();
        }

        if (mGoogleLocateMarker != null) {
            mGoogleLocateMarker.remove();
        }

        // mLocationMarker being set means the built-in my-location layer was enabled, so only then
        // is it switched off.
        if (mLocationMarker != null && mBaiduMapView != null) {
            mBaiduMapView.getBaiduMap().setMyLocationEnabled(false);
        }
    }

    /**
     * Starts repeated Baidu updates that draw without animation; they continue until
     * stopContinuousLocationOnBaiduMap stops the shared manager.
     */
    public void showCurrentContinuousLocationOnBaiduMap() {
        if (mBaiduMapView == null) {
            return;
        }
        if (enableDirection) {
            checkSensorManager();
        }
        // The three numeric settings and the listener go straight to the shared continuous
        // manager, so a second start from another instance goes to the same singleton.
        ContinuousLocationManager.getInstance().startLocating(5000, 10000, 10, new ContinuousLocationManager.OnContinuousLocationListener() {
            @Override
            public void onLocationSuccess(CTCoordinate2D coordinate2D) {
                if (coordinate2D != null && mBaiduMapView != null) {
                    // Disables the built-in layer before redrawing; showLocationMarker enables it
                    // again in its compass branch, and otherwise the custom marker is used.
                    if (mLocationMarker != null) {
                        mBaiduMapView.getBaiduMap().setMyLocationEnabled(false);
                    }
                    showLocationMarker(coordinate2D, false);
                }
            }

            @Override
            public void onLocationFailed() {

            }
        });
    }

    /**
     * Stores the listener, which also replaces any listener set earlier, then runs the plain Baidu
     * one-shot request.
     */
    public void showCurrentLocationMarkOnBaiduMap(OnLocationMarkerShowedListener listener) {
        locationMarkerShowedListener = listener;
        showCurrentLocationMarkOnBaiduMap();
    }

    public void showCurrentLocationMarkOnGoogleMap(OnLocationMarkerShowedListener listener) {
        locationMarkerShowedListener = listener;
        showCurrentLocationMarkOnGoogleMap();
    }

    /**
     * One-shot Baidu fix that always uses the built-in my-location layer and, when paddingMap is
     * non-null, fits the camera to the point with that padding.
     */
    public void showCurrentLocationMarkOnBaiduMapWithPadding(final Map<String, Integer> paddingMap) {
        if (mBaiduMapView == null) {
            return;
        }
        if (enableDirection) {
            checkSensorManager();
        }
        CTLocationManager locationManager = CTLocationManager.getInstance(FoundationContextHolder.getContext());
        locationManager.startLocating(
                "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423",
                new CTLocationListener() {
                    @Override
                    public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                        // This path resets the failure count on success; its failure callback
                        // leaves the count unchanged.
                        mLocatedFailed = 0;
                        if (coordinate2D != null && mBaiduMapView != null) {
                            showLocationMarker(coordinate2D, paddingMap);
                        }
                    }

                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType failType) {
                        switch (failType) {
                            case CTLocationFailTypeNotEnabled:
                                break;
                            case CTLocationFailTypeCoordinate:
                                break;
                            case CTLocationFailTypeTimeout:
                                break;
                            case CTLocationFailTypeGeoAddress:
                                break;
                            case CTLocationFailTypeCtripCity:
                                break;
                        }
                    }

                    @Override
                    public void onGeoAddressSuccess(CTGeoAddress ctAddressData) {

                    }

                    @Override
                    public void onLocationCtripCity(CTCtripCity ctripCityData) {

                    }
                },
                CTLocationType.Manual
        );
    }


    /**
     * Stops the singleton manager, which ends the updates started by either continuous method.
     */
    public void stopContinuousLocationOnBaiduMap() {
        ContinuousLocationManager.getInstance().stop();
    }

    /**
     * The parameter shadows the field, so the explicit this is what stores it for later
     * notification.
     */
    public void showCurrentLocationMarkOnBaiduMap(boolean isAnim, final OnLocationMarkerShowedListener locationMarkerShowedListener) {
        this.locationMarkerShowedListener = locationMarkerShowedListener;
        showCurrentLocationMarkOnBaiduMap(isAnim);
    }

    public void showCurrentLocationMarkOnGoogleMap(boolean isAnim, final OnLocationMarkerShowedListener locationMarkerShowedListener) {
        this.locationMarkerShowedListener = locationMarkerShowedListener;
        showCurrentLocationMarkOnGoogleMap(isAnim);
    }

    /**
     * Same flow as the no-argument continuous method, except isAnim is also passed to the
     * continuous manager; markers here are still drawn without a camera move.
     */
    public void showCurrentContinuousLocationOnBaiduMap(boolean isAnim) {
        if (mBaiduMapView == null) {
            return;
        }
        if (enableDirection) {
            checkSensorManager();
        }
        ContinuousLocationManager.getInstance().startLocating(5000, 10000, 10, isAnim, new ContinuousLocationManager.OnContinuousLocationListener() {
            @Override
            public void onLocationSuccess(CTCoordinate2D coordinate2D) {
                if (coordinate2D != null && mBaiduMapView != null) {
                    if (mLocationMarker != null) {
                        mBaiduMapView.getBaiduMap().setMyLocationEnabled(false);
                    }
                    showLocationMarker(coordinate2D, false);
                }
            }

            @Override
            public void onLocationFailed() {

            }
        });
    }

    /**
     * One-shot Baidu fix with the Default location type; the marker is placed without moving the
     * camera.
     */
    public void showCurrentLocationMarkOnBaiduMap() {
        if (mBaiduMapView == null) {
            return;
        }

        if (enableDirection) {
            checkSensorManager();
        }

        CTLocationManager locationManager = CTLocationManager.getInstance(FoundationContextHolder.getContext());
        // The fixed string key and Default type are passed to the location manager as they are;
        // the failure count is reset only on success.
        locationManager.startLocating( "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423", new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                mLocatedFailed = 0;
                if (coordinate2D != null && mBaiduMapView != null) {
                    showLocationMarker(coordinate2D, false);
                }
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failType) {
                switch(failType) {
                    case CTLocationFailTypeNotEnabled:
                        break;
                    case CTLocationFailTypeCoordinate:
                        break;
                    case CTLocationFailTypeTimeout:
                        break;
                    case CTLocationFailTypeGeoAddress:
                        break;
                    case CTLocationFailTypeCtripCity:
                        break;
                }
            }

            @Override
            public void onGeoAddressSuccess(CTGeoAddress ctAddressData) {

            }

            @Override
            public void onLocationCtripCity(CTCtripCity ctripCityData) {

            }
        }, CTLocationType.Default);
    }

    /**
     * Google counterpart of the Default one-shot request; it registers no sensor because heading
     * is used only on Baidu.
     */
    public void showCurrentLocationMarkOnGoogleMap() {
        if (mGoogleMapView == null) return;
        {
            CTLocationManager locationManager= CTLocationManager.getInstance(FoundationContextHolder.getContext());
            locationManager.startLocating( "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423", new CTLocationListener() {
                @Override
                public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                    mLocatedFailed = 0;
                    if (coordinate2D != null && mGoogleMapView != null) {
                        addGoogleLocationMarker(coordinate2D, false);
                    }
                }

                @Override
                public void onLocationFail(CTLocation.CTLocationFailType failType) {
                    switch(failType) {
                        case CTLocationFailTypeNotEnabled:
                            break;
                        case CTLocationFailTypeCoordinate:
                            break;
                        case CTLocationFailTypeTimeout:
                            break;
                        case CTLocationFailTypeGeoAddress:
                            break;
                        case CTLocationFailTypeCtripCity:
                            break;
                    }
                }

                @Override
                public void onGeoAddressSuccess(CTGeoAddress ctAddressData) {

                }

                @Override
                public void onLocationCtripCity(CTCtripCity ctripCityData) {

                }
            }, CTLocationType.Default);
        }
    }

    /**
     * Google one-shot request with the Manual location type; the boolean parameter is not read in
     * this method body.
     */
    public void showCurrentLocationMarkOnGoogleMap(boolean isNavigation) {
        if (mGoogleMapView == null) return;
        {
            CTLocationManager locationManager= CTLocationManager.getInstance(FoundationContextHolder.getContext());
            locationManager.startLocating( "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423", new CTLocationListener() {
                @Override
                public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                    mLocatedFailed = 0;
                    if (coordinate2D != null && mGoogleMapView != null) {
                        addGoogleLocationMarker(coordinate2D, false);
                    }
                }

                @Override
                public void onLocationFail(CTLocation.CTLocationFailType failType) {
                    switch(failType) {
                        case CTLocationFailTypeNotEnabled:
                            break;
                        case CTLocationFailTypeCoordinate:
                            break;
                        case CTLocationFailTypeTimeout:
                            break;
                        case CTLocationFailTypeGeoAddress:
                            break;
                        case CTLocationFailTypeCtripCity:
                            break;
                    }
                }

                @Override
                public void onGeoAddressSuccess(CTGeoAddress ctAddressData) {

                }

                @Override
                public void onLocationCtripCity(CTCtripCity ctripCityData) {

                }
            }, CTLocationType.Manual);
        }
    }

    /**
     * Baidu one-shot request with the Manual location type; apart from the type it behaves like
     * the no-argument Baidu method.
     */
    public void showCurrentLocationMarkOnBaiduMap(boolean isNavigation) {
        if (mBaiduMapView == null) return;

        if (enableDirection) {
            checkSensorManager();
        }
        {
            CTLocationManager locationManager = CTLocationManager.getInstance(FoundationContextHolder.getContext());
            locationManager.startLocating( "Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423", new CTLocationListener() {
                @Override
                public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                    mLocatedFailed = 0;
                    if (coordinate2D != null && mBaiduMapView != null) {
                        showLocationMarker(coordinate2D, false);
                    }
                }

                @Override
                public void onLocationFail(CTLocation.CTLocationFailType failType) {
                    switch(failType) {
                        case CTLocationFailTypeNotEnabled:
                            break;
                        case CTLocationFailTypeCoordinate:
                            break;
                        case CTLocationFailTypeTimeout:
                            break;
                        case CTLocationFailTypeGeoAddress:
                            break;
                        case CTLocationFailTypeCtripCity:
                            break;
                    }
                }

                @Override
                public void onGeoAddressSuccess(CTGeoAddress ctAddressData) {

                }

                @Override
                public void onLocationCtripCity(CTCtripCity ctripCityData) {

                }
            }, CTLocationType.Manual);
        }
    }

    /**
     * Draws the Baidu current position in one of two ways, depending on whether the compass sensor
     * is registered, then optionally animates and notifies the shared listener.
     */
    private void showLocationMarker(CTCoordinate2D coordinate2D, boolean animate) {
        if (mBaiduMapView == null || coordinate2D == null) {
            return;
        }

        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
        model.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        CtripMapLatLng coordinate = new CtripMapLatLng();
        coordinate.setLatLng(coordinate2D.latitude, coordinate2D.longitude);
        coordinate.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate2D.coordinateType.getName()));
        model.mCoordinate = coordinate;

        // With the compass on, Baidu's my-location layer is used because it can rotate the icon by
        // the direction value that onSensorChanged keeps updating.
        if (hasSensorManagerRegistered) { // with compass
            if (mLocationMarker == null) {
                mLocationMarker = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_location_with_sensor);
            }
            // The converted position is saved in the fields so later sensor events can rebuild the
            // location data without a new fix.
            LatLng bdLatlng = model.mCoordinate.convertBD02LatLng();
            mCurrentLat = bdLatlng.latitude;
            mCurrentLon = bdLatlng.longitude;
            // set the location update direction
            mBaiduMapView.getBaiduMap().setMyLocationEnabled(true);
            // Accuracy comes from the fix here, while onSensorChanged later passes the heading as
            // accuracy when it rebuilds this data.
            locData = new MyLocationData.Builder()
                    .accuracy((float) coordinate2D.accuracy)
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon)
                    .direction(mCurrentDirection)
                    .build();
            mBaiduMapView.getBaiduMap().setMyLocationData(locData);
            // set the config of current location
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,
                    true,
                    mLocationMarker,
                    Color.parseColor("#1A0099FF"),
                    0);

            // The configuration uses NORMAL mode with direction on, the cached icon, a fill of
            // #1A0099FF (ARGB, alpha 0x1A of 0xFF, so mostly transparent blue) and stroke color 0.
            mBaiduMapView.getBaiduMap().setMyLocationConfiguration(config);
        } else { // without compass
            // Without a compass, a single custom marker is created on the first fix and updated
            // afterwards.
            if (mBaiduLocateMarker == null) {
                mBaiduLocateMarker = new CBaiduMarker.MarkerBuilder()
                        .setMapMarkerModel(model)
                        .setBindedMapView(mBaiduMapView)
                        .build();
                mBaiduLocateMarker.add();
            } else {
                mBaiduLocateMarker.update(model);
            }
        }

        // The camera is moved to the model coordinate, unconverted, and this view handles the
        // conversion.
        if (animate) {
            mBaiduMapView.animateToCoordinate(model.mCoordinate);
        }

        // Runs for both branches, after the marker or layer has been set.
        if (locationMarkerShowedListener != null) {
            locationMarkerShowedListener.onMarkerShowed(coordinate);
        }
    }

    /**
     * Padding variant: it always uses the my-location layer, whether or not the compass is
     * registered, and it does not notify the shared listener.
     */
    private void showLocationMarker(CTCoordinate2D coordinate2D, Map<String, Integer> paddingMap) {
        if (mBaiduMapView == null || coordinate2D == null) {
            return;
        }

        CtripMapMarkerModel model = new CtripMapMarkerModel();
        model.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
        model.mType = CtripMapMarkerModel.MarkerType.ICON;
        model.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
        model.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        CtripMapLatLng coordinate = new CtripMapLatLng();
        coordinate.setLatLng(coordinate2D.latitude, coordinate2D.longitude);
        coordinate.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate2D.coordinateType.getName()));
        model.mCoordinate = coordinate;

        // The icon is chosen from the compass state only when first created; afterwards the cached
        // one is reused even if that state changes.
        if (mLocationMarker == null) {
            mLocationMarker = BitmapDescriptorFactory.fromResource(
                    hasSensorManagerRegistered ?
                            R.drawable.cmap_marker_location_with_sensor : R.drawable.cmap_marker_location);
        }

        // Saved for onSensorChanged, the same as in the boolean overload.
        LatLng bdLatlng = model.mCoordinate.convertBD02LatLng();
        mCurrentLat = bdLatlng.latitude;
        mCurrentLon = bdLatlng.longitude;
        // set the location update direction
        mBaiduMapView.getBaiduMap().setMyLocationEnabled(true);
        locData = new MyLocationData.Builder()
                .accuracy((float) coordinate2D.accuracy)
                .latitude(mCurrentLat)
                .longitude(mCurrentLon)
                .direction(mCurrentDirection)
                .build();
        mBaiduMapView.getBaiduMap().setMyLocationData(locData);
        // set the config of current location
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true,
                mLocationMarker,
                Color.parseColor("#1A0099FF"),
                0);

        mBaiduMapView.getBaiduMap().setMyLocationConfiguration(config);

        // Bounds built from a single point make the camera center on it within the given padding;
        // 200 is passed through to the view unchanged.
        if (paddingMap != null) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(bdLatlng).build();
            mBaiduMapView.animateToRegionWithPadding(bounds, paddingMap, 200);
        }
    }

    /**
     * Receives the coordinate that was just drawn, in the model form with its coordinate type set
     * from the fix.
     */
    public interface OnLocationMarkerShowedListener {
        void onMarkerShowed(CtripMapLatLng coordinate);
    }
}
