/*
 * Obtains a device position through the Baidu location SDK and feeds it into the base client's
 * reporting flow. startLocating clears the once-per-round flag and posts a start message to a
 * main-looper handler. That handler creates, configures and starts the SDK client, or asks an
 * existing one for a new fix. Each SDK callback lands in onReceiveLocation. The first successful
 * fix is cached, reported and uploaded, and later fixes refresh the cached coordinate and city
 * when accuracy improves. A first failure with no cached coordinate falls back to system locating
 * and maps the Baidu type code to a failure kind.
 */
package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

/**
 * locate with Baidu location SDK
 */
public class CTBDLocationClient extends CTBaseLocationClient {

    /**
     * Coordinate system handed to setCoorType in initLocation, so SDK results arrive in this
     * system.
     */
    private String coorType = "gcj02";
    private static final int MSG_STOP_LOCATION = 2;
    private static final int MSG_START_LOCATION = 3;
    /**
     * Two consecutive fix accuracies closer than this many metres end the SDK session early in
     * onReceiveLocation.
     */
    private static final double LOCATION_ACCURACY_DISTANCE = 5;
    /**
     * Holds the last type code read from the SDK, or the forced 503, so defaultErrorCode can still
     * read it when the backup attempt fails later.
     */
    private int bdLocType;//保存百度typeCode

    public CTBDLocationClient(Context context) {
        super(context, "baidu_net");
    }

    /**
     * Created lazily in startLocationManager and set back to null in stopLocationManager, so null
     * means no SDK session is running.
     */
    private LocationClient mLocationClient;

    /**
     * Set by the first success or failure and cleared only by startLocating, so notification,
     * upload and the backup fallback happen at most once per round.
     */
    private boolean mSDKResultNotified = false;
    /**
     * Accuracy in metres of the previous successful fix; -1 until one arrives, which makes the
     * comparison block skip that first fix.
     */
    private double mLastLocationAccuracy = -1;

    /**
     * Bound to the main looper so SDK client creation and teardown run on the main thread,
     * whichever thread calls startLocating or the delayed stop.
     */
    protected Handler mLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_LOCATION:
                    stopLocationManager();
                    break;

                case MSG_START_LOCATION:
                    startLocationManager();
                    break;
            }
        }
    };

    /**
     * Must run after mLocationClient is created and before start(), because the options take
     * effect only through setLocOption on that client.
     */
    private void initLocation() {
        if (mLocationClient == null) {
            return;
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType(coorType);//设置返回经纬度坐标类型
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        // 使用gps
        option.setOpenGps(true);
        option.setIsNeedAddress(false);//不需要地址信息
        option.setIsNeedLocationPoiList(false);//不需要POI结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe()中得到
        option.setIgnoreKillProcess(true);//stop时不杀死定位SDK进程
        option.SetIgnoreCacheException(true);
        option.setOnceLocation(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 进行定位打点日志统计
     */
    private void logAidLocationHit(CTLocation.CTLocationFailType failType) {
        HashMap<String, Object> tags = new HashMap<String, Object>();
        tags.put("failType", failType == null ? "NULL" : failType);
        tags.put("sequenceId", getSequenceId());
        LocationLogUtil.logMonitor("o_secondary_lbs_hit", 1, tags);
    }

    /**
     * 进行定位状态日志记录
     */
    private void logBDLocationStatus(String eventType, int bdLocType, String bdLocID) {
        HashMap<String, Object> tags = new HashMap<String, Object>();
        tags.put("bdLocType", String.valueOf(bdLocType));//百度错误码
        tags.put("bdLocID", bdLocID);
        tags.put("sequenceId", getSequenceId());
        LocationLogUtil.logMonitor(eventType, 1, tags);
    }

    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        LocationLogUtil.d("BDNetLocate onLocDiagnosticMessage, locType : " + locType + ", diagnosticType : " + diagnosticType + ", diagnosticMsg : " + diagnosticMessage);
        // Replaces any previously stored diagnosis, so only the latest SDK diagnosis is kept.
        mDiagnosticMessageModel = new DiagnosticMessageModel(locType, diagnosticType, diagnosticMessage);
        HashMap<String, Object> tags = new HashMap<String, Object>();
        tags.put("bdLocType", String.valueOf(locType));
        tags.put("bdDiagnosticType", String.valueOf(diagnosticType));
        tags.put("bdDiagnosticMsg", diagnosticMessage);
        tags.put("sequenceId", getSequenceId());
        LocationLogUtil.logMonitor("o_bd_location_diagnosis", 1, tags);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        String bdLocID;
        LocationLogUtil.d("===receiveLocation===" + hashCode());
        //Receive Location
        if (location == null) {
            // A null location is ignored without touching mSDKResultNotified, so the round keeps
            // waiting for a real result.
            return;
        }
        bdLocID = location.getLocationID();
        bdLocType = location.getLocType();
        LocationLogUtil.d("BDNetLocate onReceiveLocation, locType : " + bdLocType
                + ", radius : " + location.getRadius()
                + ", locationDes : " + location.getLocationDescribe()
                + ", locationID : " + bdLocID);

        if (CTLocationManager.forceBDFail()) {
            // Forces the failure branch: 503 is none of the three success types, and it later maps
            // to CTLocationFailTypeKeyError because 501 < 503 < 700.
            this.bdLocType = 503;
        }
        if (bdLocType == BDLocation.TypeGpsLocation ||
                bdLocType == BDLocation.TypeOffLineLocation ||
                bdLocType == BDLocation.TypeNetWorkLocation) {

            CTCoordinate2D coor = CTLocationUtil.getCoordinateFromLocation(location);
            // Any value other than LOCATION_WHERE_IN_CN counts as outside China.
            coor.fromWhere = location.getLocationWhere() == BDLocation.LOCATION_WHERE_IN_CN ? CTCoordinate2D.WHERE.WHERE_IN_CN : CTCoordinate2D.WHERE.WHERE_OUT_CN;

            mLocationID = bdLocID;
            mBdLocType = bdLocType;

            LocationLogUtil.d("===receiveLocation success===" + hashCode());
            if (!mSDKResultNotified) {
                mSDKResultNotified = true;

                // Schedules SDK shutdown 5 s after the first fix, leaving that window for better
                // fixes; startLocating removes this message so it cannot end a later round.
                mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);

                CTLocationUtil.setCachedCoordinate(coor);
                CTLocationUtil.setOrUpdateLastCoordinate(coor);

                // Caches are written before listeners are notified, so a listener reading the
                // cache sees this fix.
                notifyCoordinateSuccess(coor, true);
                // 上传坐标
                CTLocationUtil.uploadLocation(coor, new CTLocationConfig.LocationUpLoadListener() {
                    @Override
                    public void onSuccess() {
                        LocationLogUtil.d("upload location success");
                    }

                    @Override
                    public void onFail(String s) {
                        LocationLogUtil.e("upload location failed: " + s);
                    }
                });
            }
            // Runs only when an earlier fix recorded a positive accuracy; startLocating does not
            // reset that value, so it can come from an earlier round.
            if (mLastLocationAccuracy > 0 && mSDKResultNotified) {
                // 有上次的缓存
                if (coor.accuracy > 0 && coor.accuracy < mLastLocationAccuracy) {
                    // 如果本次定位精度比上次定位精度高，更新GeoAddress
                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    // Example: previous 30 m and new 20 m give better = 10; the coordinate is
                    // re-cached and city and geo address are looked up again for it.
                    tags.put("old", String.valueOf(mLastLocationAccuracy));
                    tags.put("new", String.valueOf(coor.accuracy));
                    tags.put("better", String.valueOf(mLastLocationAccuracy - coor.accuracy));
                    tags.put("sequenceId", getSequenceId());
                    LocationLogUtil.logMonitor("o_location_better_accuracy", 1, tags);
                    // 更新缓存的坐标，即刻刷新城市信息
                    CTLocationUtil.setCachedCoordinate(coor);
                    CTLocationUtil.LocationRequestCallback callback = new CTLocationUtil.LocationRequestCallback() {
                        @Override
                        public void onFinish(CTCoordinate2D coordinate, CTGeoAddress geoAddress, CTCtripCity city) {
                            // 只要城市获取成功，那么更新缓存和最后的城市
                            if (city != null) {
                                CTLocationUtil.setCachedCtripCity(city);
                                CTLocationUtil.setOrUpdateLastCity(city);
                            }
                            // 如果GeoAddress获取成功，更新缓存
                            if (geoAddress != null) {
                                CTLocationUtil.setCachedGeoAddress(geoAddress);
                            }
                        }
                    };

                    // The callback updates the caches independently: a city without a geo address
                    // still updates both city caches, and a geo address without a city still
                    // updates its cache.
                    CTLocationUtil.getCtripCityFromCoordinate(mBizType, mSequenceId, coor, true, true, callback);
                }

                // Example: 30 m then 27 m differ by 3, which is below 5, so the SDK stops now. 30
                // m then 20 m differ by 10, so locating continues until the delayed stop. A
                // worsening of less than 5 m also stops it.
                if (Math.abs(coor.accuracy - mLastLocationAccuracy) < LOCATION_ACCURACY_DISTANCE) {
                    stopLocationManager();  // 精度已满足需要，结束本次定位
                }
            }
            // Recorded after both comparisons so the next fix is measured against this one.
            mLastLocationAccuracy = coor.accuracy;
        } else {
            LocationLogUtil.d("===receiveLocation fail===" + hashCode());
            // Later failures in the same round, and failures after a success, are ignored.
            if (!mSDKResultNotified) {
                mSDKResultNotified = true;
                //只处理首次结果，避免重复通知失败或重复启动系统定位

                if (checkCachedCoordinate() == null) {
                    // Reached only when checkCachedCoordinate returns null; otherwise the failure
                    // is dropped without any notification.
                    logBDLocationStatus("o_bd_location_fail", bdLocType, bdLocID);
                    launchSystemLocating4Backup(new SimpleLocationListener() {
                        @Override
                        public void onLocationSuccess(CTCoordinate2D coordinate) {
                            // Backup results also schedule the 5 s stop; a null coordinate
                            // schedules it but notifies nothing.
                            mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);

                            if (coordinate != null) {
                                CTLocationUtil.setCachedCoordinate(coordinate);
                                CTLocationUtil.setOrUpdateLastCoordinate(coordinate);
                                notifyCoordinateSuccess(coordinate, false);
                            }
                        }

                        @Override
                        public void onLocationFailed() {
                            mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);
                            defaultErrorCode();
                        }

                        private void defaultErrorCode() {
                            CTLocation.CTLocationFailType failType = CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate;
                            // Codes 502 to 699 map to KeyError, for example the forced 503.
                            // TypeCriteriaException maps to NotEnabled, and every other code keeps
                            // the coordinate failure type.
                            if (bdLocType > 501 && bdLocType < 700) {
                                failType = CTLocation.CTLocationFailType.CTLocationFailTypeKeyError;
                            } else if (bdLocType == BDLocation.TypeCriteriaException) {
                                failType = CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled;
                            }
                            notifyLcoationFail(failType);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void startLocationManager() {
        LocationLogUtil.d("===startLocationManager===" + hashCode());

        if (mLocationClient == null) {
            try {
                // If the constructor throws, mLocationClient stays null and the next check returns
                // without starting anything.
                mLocationClient = new LocationClient(mContext);
            } catch (Exception e) {
                LogUtil.e("CTBDLocationClient", "startLocationManager exception.");
            }
            if (mLocationClient == null) {
                return;
            }
            // Listener and options are set before start() so the first fix uses these options and
            // reaches onReceiveLocation.
            mLocationClient.registerLocationListener(this);
            initLocation();
            mLocationClient.start();
        } else {
            // An already running client is asked for a new fix rather than rebuilt, so its
            // listener and options stay in place.
            mLocationClient.requestLocation();
        }
    }

    @Override
    public void stopLocating() {
        // Runs the base stop, then tears down the SDK client at once, then tells the status
        // listener this client has finished.
        super.stopLocating();
        stopLocationManager();
        if (onLocationStatusChangeListener != null) {
            onLocationStatusChangeListener.onLocationFinished(this);
        }
    }

    @Override
    public void stopLocationManager() {
        LocationLogUtil.d("===stopLocationManager===" + hashCode());

        if (mLocationClient != null) {
            // Unregisters before stopping so no later SDK callback reaches this object; nulling
            // the field makes the next startLocationManager build a new client.
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void startLocating() {
        LocationLogUtil.d("===send start location message===" + hashCode());
        // Clears the first-result flag and any pending delayed stop from the previous round before
        // posting the start, so the new round reports its own first result.
        mSDKResultNotified = false;
        mLocationHandler.removeMessages(MSG_STOP_LOCATION);
        mLocationHandler.sendEmptyMessage(MSG_START_LOCATION);
    }
}
