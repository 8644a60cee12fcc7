/*
 * Shows the device position on a Baidu map, turning the location icon with orientation sensor
 * readings, or, when built without a map, reports the first fix to a callback. Either constructor
 * creates the LocationClient and starts the orientation sensor, but location updates only begin
 * when onClick sets options and starts the client. onReceiveLocation stores the latest coordinates
 * and accuracy, and onSensorChanged reuses them with a new heading. The first fix after
 * construction or a click calls the callback and moves the camera. stopLocation undoes the map
 * layer, client and sensor setup.
 */
package ctrip.android.map.baidu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.foundation.util.LogUtil;
import ctrip.geo.convert.GeoType;

/**
 * @description
 * Receives location updates and shows the location icon on the map, rotated by the orientation sensor
 * @description 接收位置并在地图上显示位置图标
 */

@Deprecated
public class CBaiduMapLocation implements SensorEventListener, View.OnClickListener, BDLocationListener {
    private BitmapDescriptor mCurrentMarker;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    /**
     * True after construction and after each click; the next received fix clears it, so the
     * callback and camera move happen once per request.
     */
    private boolean mFirstLocate;

    private SensorManager mSensorManager;
    private double mCurrentLat;
    private double mCurrentLng;
    private float mCurrentAccracy;
    /**
     * Previous raw sensor reading, overwritten on every event, not only when the heading is
     * applied.
     */
    private double mLastSensorX = 0.0;
    /**
     * Heading in whole degrees, truncated from the sensor value.
     */
    private int mCurrentDirection = 0;
    private OnMyLocationCallback mLocationCallback;

    /**
     * NORMAL mode leaves the camera still as fixes arrive, and the true flag shows the heading on
     * the custom icon.
     */
    public CBaiduMapLocation(@NonNull Context context, @NonNull BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        mFirstLocate = true;
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_location);
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
            true, mCurrentMarker));
        // If construction throws, mLocationClient stays null and onClick and stopLocation skip the
        // client.
        try {
            // 定位初始化
            mLocationClient = new LocationClient(context);
        } catch (Exception e) {
            LogUtil.e("CBaiduMapLocation", "CBaiduMapLocation exception", e);
        }

        if (mLocationClient != null) {
            mLocationClient.registerLocationListener(this); // 注册定位监听接口
        }
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        startSensorService();
    }

    /**
     * mBaiduMap stays null here, so map updates are skipped and only the callback receives the
     * first fix.
     */
    public CBaiduMapLocation(@NonNull Context context, OnMyLocationCallback callback) {
        mFirstLocate = true;
        try {
            mLocationClient = new LocationClient(context);
        } catch (Exception e) {
            LogUtil.e("CBaiduMapLocation", "CBaiduMapLocation exception", e);
        }

        if (mLocationClient != null) {
            mLocationClient.registerLocationListener(this); // 注册定位监听接口
        }
        mLocationCallback = callback;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        startSensorService();
    }

    /**
     *
     * @param coord 定位成功后的经纬度坐标
     * @param zoomlevel 定位成功后的地图缩放级别
     */
    private void animateMapToMyLocation(LatLng coord, float zoomlevel) {
        if (coord == null || mBaiduMap == null) {
            return;
        }
        float endZoomLevel;
        float maxzoomlevel = mBaiduMap.getMaxZoomLevel();
        float minzoomlevel = mBaiduMap.getMinZoomLevel();

        // An out-of-range zoom falls back to 18; for example, zoom 21 with a maximum of 20 ends at
        // 18.
        if (zoomlevel > maxzoomlevel || zoomlevel < minzoomlevel) {
            endZoomLevel = 18;
        } else {
            endZoomLevel = zoomlevel;
        }

        MapStatus.Builder builder = new MapStatus.Builder();

        builder.target(coord).zoom(endZoomLevel);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        mFirstLocate = false;
    }

    @Override
    public void onClick(View view) {
        if (mLocationClient == null) {
            return;
        }

        // Re-arms the first-fix handling so the next fix calls the callback and animates the
        // camera again.
        mFirstLocate = true;

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // Fixes come back in bd09ll, which is why the callback tags them as GeoType.BD09.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests repeated fixes every 1000 ms rather than a single one.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        mCurrentLat = location.getLatitude();
        mCurrentLng = location.getLongitude();
        // The radius becomes the accuracy circle of the location layer and is kept for
        // sensor-driven redraws.
        mCurrentAccracy = location.getRadius();

        if (null != mBaiduMap) {
            MyLocationData locData = new MyLocationData.Builder().accuracy(mCurrentAccracy).direction(mCurrentDirection)
                .latitude(mCurrentLat).longitude(mCurrentLng).build();

            mBaiduMap.setMyLocationData(locData);
        }

        if (mFirstLocate) {
            // Cleared before the callback and animation so later fixes only refresh the location
            // layer.
            mFirstLocate = false;
            if (mLocationCallback != null) {
                CtripMapLatLng coordinate = new CtripMapLatLng();
                coordinate.setLatLng(mCurrentLat, mCurrentLng);
                coordinate.setCoordinateType(GeoType.BD09);
                mLocationCallback.getMyLocation(coordinate);
            }
            if (null != mBaiduMap) {
                // Passes the current zoom, so the camera keeps its zoom unless it is outside the
                // map's allowed range.
                animateMapToMyLocation(new LatLng(mCurrentLat, mCurrentLng), mBaiduMap.getMapStatus().zoom);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        double x = event.values[SensorManager.DATA_X];

        // A change counts only if it exceeds one degree against the previous event, so slow drift
        // never applies: 10.0, 10.8, 11.5 leaves the heading unchanged because each step is under
        // one.
        if (Math.abs(x - mLastSensorX) > 1.0) {
            mCurrentDirection = (int) x;

            if (null != mBaiduMap) {
                MyLocationData locData = new MyLocationData.Builder().accuracy(mCurrentAccracy)
                    .direction(mCurrentDirection).latitude(mCurrentLat).longitude(mCurrentLng).build();

                mBaiduMap.setMyLocationData(locData);
            }
        }

        mLastSensorX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void startSensorService() {
        if (null == mSensorManager) {
            return;
        }
        // Sensor events are delivered at the SENSOR_DELAY_UI rate until stopSensorService
        // unregisters this listener.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
            SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Disables the my-location layer, detaches this listener, stops the LocationClient and stops
     * the sensor.
     */
    public void stopLocation() {

        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }

        // The listener is detached before stop, so no further fixes reach this object.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
        }
        stopSensorService();
    }

    public void stopSensorService() {
        if (null == mSensorManager) {
            return;
        }
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Receives the first fix of each request as a BD09 coordinate.
     */
    public interface OnMyLocationCallback {
        void getMyLocation(CtripMapLatLng coordinate);
    }

}
