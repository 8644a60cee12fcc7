/*
 * Runs one location request on top of a Baidu location listener. Subclasses supply the provider
 * through startLocating(), and this base class arms timeouts, serves cached coordinates and
 * addresses, and passes results to a main listener and to extra listeners. A run goes from a start
 * method to a fresh or cached coordinate in notifyCoordinateSuccess, then through
 * reverseGeoCodingV2 to notifyGeoAddressAndCtripCity, or it ends early in notifyLcoationFail.
 * mLocationStatus is the shared gate: once it is FINISHED, mListener and the extra listeners get
 * no further coordinate, address or failure callbacks. Listener callbacks and timeouts run through
 * a main-looper Handler, and results are also logged as monitor events and broadcast within the
 * app's own package.
 */
package ctrip.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

abstract class CTBaseLocationClient extends BDAbstractLocationListener {

    /**
     * Provider tags. MOCK_INTERNAL_PROVIDER is also what the constructor uses when it gets a null
     * or empty provider.
     */
    protected static final String BD_NET_PROVIDER = "baidu_net";
    protected static final String CACHE_PROVIDER = "cache";
    protected static final String MOCK_SYS_PROVIDER = "sys_mock";
    protected static final String MOCK_INTERNAL_PROVIDER = "internal_mock";
    /**
     * Lower bound for the client timeout. setStartTimeout raises any shorter request to this
     * value, so 5000 becomes 15000 while 30000 stays 30000.
     */
    private static final int MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL = 15 * 1000;
    /**
     * Fixed delay for the coordinate timeout, independent of the caller's timeout. It is removed
     * as soon as a coordinate is delivered, so it only fires when no coordinate arrives within 12
     * s.
     */
    private static final int COORDINATE_TIMEOUT_INTERVAL = 12 * 1000;
    /**
     * Run state. Code only compares it against FINISHED, and that comparison blocks every later
     * notification to the listeners.
     */
    public enum LocationStatus {
        STARTED,
        FINISHED
    }
    /**
     * Message codes for mHandler. setStartTimeout sends both with a delay, and clearClientTimeout
     * and clearCoordinateTimeout remove them by code.
     */
    private static final int MSG_CLIENT_TIMEOUT = 1;
    private static final int MSG_COORDINATE_TIMEOUT = 2;
    protected Context mContext;
    protected String mProvider;
    /**
     * Set to STARTED only in the constructor. Both notifyGeoAddressAndCtripCity and
     * notifyLcoationFail set it to FINISHED before posting their callbacks, so a second result in
     * the same run is dropped.
     */
    LocationStatus mLocationStatus;
    protected boolean mCanUseCache;
    protected boolean mNeedCtripCity;
    /**
     * Stays Unsetted until a start method assigns it. It is written into every monitor log, and
     * Force together with a cached coordinate marks the log entry as overThreshold.
     */
    protected CTLocationType mLocationType;
    protected CTLocationListener mListener;
    /**
     * Created lazily on the first registration. stopLocating clears it and sets it to null, so
     * listeners must be registered again for each run.
     */
    protected List<CTLocationListener> mExtraLocationListeners;
    /**
     * Unlike the other listeners, this one is told about every coordinate and failure, even after
     * the run has finished.
     */
    protected OnLocationResultListener mLocationResultListener;
    /**
     * Last coordinate handed to listeners. Posted runnables read it when they run, not when they
     * are posted, and clone it before passing it on.
     */
    protected CTCoordinate2D mCoordinate;
    protected String mLocationID;
    protected int mBdLocType;
    protected long mSequenceId;
    /**
     * Zero until a start method records the current time. logLocationMetrics only logs while the
     * value is positive.
     */
    private long mStartTime;
    protected OnLocationStatusChangeListener onLocationStatusChangeListener;
    protected DiagnosticMessageModel mDiagnosticMessageModel;
    protected String mBizType;
    /**
     * Bound to the main looper, so timeout handling and every posted listener callback run on the
     * main thread, whichever thread called the notify method.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.d("BaseLocationClient handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_CLIENT_TIMEOUT:
                    fireClientTimeout();
                    break;
                case MSG_COORDINATE_TIMEOUT:
                    fireCoordinateTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaves mLocationType as Unsetted and the status as STARTED. No timeout is armed until
     * startLocating or startLocatingUseCache runs.
     */
    public CTBaseLocationClient(Context context, String provider) {
        this.mLocationID = "";
        this.mBdLocType = 0;
        this.mLocationType = CTLocationType.Unsetted;
        this.mContext = context;
        if (TextUtils.isEmpty(provider)) {
            provider = MOCK_INTERNAL_PROVIDER;
        }
        this.mProvider = provider;
        this.mLocationStatus = LocationStatus.STARTED;
    }

    /**
     * Delivers cached data only when both the address and the city are cached. If either is
     * missing nothing is sent and the caller gets false, so it can query the network or fail
     * instead.
     */
    private boolean checkCachedGeoAddressAndCtripCity() {
        CTGeoAddress cachedAddress = CTLocationUtil.getSDKCachedGeoAddress();
        CTCtripCity cachedCity = CTLocationUtil.getSDKCachedCtripCity();

        if (cachedAddress != null && cachedCity != null) {
            notifyGeoAddressAndCtripCity(cachedAddress, cachedCity);
            return true;
        }

        return false;
    }

    /**
     * Drops the part after the last hyphen, so "a-b-c" becomes "a-b". A value without a hyphen is
     * returned unchanged, and null or empty is returned as it came.
     */
    private String formatLocationBizType() {
        String bizType = mBizType;
        try {
            if (TextUtils.isEmpty(bizType)) return bizType;
            if (bizType.contains("-")) {
                int startIndex = bizType.lastIndexOf("-");
                if (startIndex >= 0) {
                    bizType = bizType.substring(0, startIndex);
                }
            }
        } catch (Exception e) {
        }
        return bizType;
    }

    /**
     * Logs at most once per startLocating: mStartTime is set to -1 after the first log, so later
     * coordinates in the same run are not counted again. When isBdLocation is true the Baidu
     * location type and ID are added as well.
     */
    private void logLocationMetrics(CTCoordinate2D coordinate, boolean isBdLocation) {
        String provider = coordinate.provider;
        // Before any start method runs, mStartTime is 0, so nothing is logged for coordinates that
        // arrive outside a run.
        if (mStartTime > 0) {
            HashMap<String, Object> logData = new HashMap<>();
            logData.put("appid", FileUtil.getAppId(mContext));
            logData.put("latitude", String.valueOf(coordinate.latitude));
            logData.put("longitude", String.valueOf(coordinate.longitude));
            logData.put("provider", provider);
            logData.put("source", coordinate.source);
            logData.put("accuracy", String.valueOf(coordinate.accuracy));
            logData.put("coordinateType", coordinate.coordinateType == null ? CTCoordinateType.UNKNOWN.getValue() : coordinate.coordinateType.getValue());

            if (isBdLocation) {
                logData.put("bdLocType", String.valueOf(mBdLocType));
                logData.put("bdLocID", mLocationID);
            }
            logData.put("sequenceId", getSequenceId());
            logData.put("fromCache", coordinate.fromCache ? 1 : 0);
            logData.put("locationType", mLocationType.name());
            // True only for a Force request that was answered from the coordinate cache.
            logData.put("overThreshold", mLocationType == CTLocationType.Force && coordinate.fromCache);

            // The comparison flag is set only for fresh coordinates, and only when a config
            // provider exists and enables comparison with system location.
            if (!coordinate.fromCache && CTLocationConfig.getLocationConfigProvider() != null && CTLocationConfig.getLocationConfigProvider().isCompareToSystemLocationEnable()) {
                logData.put("enableComparision", true);
            }

            logData.put("biztype", formatLocationBizType());
            // Elapsed seconds as a fraction, so a coordinate 2500 ms after start logs 2.5.
            double cost = (System.currentTimeMillis() - mStartTime) / 1000f;
            // A result in the same millisecond as the start would log 0, so 1.0 is logged instead.
            LocationLogUtil.logMonitor("o_location_success", cost == 0 ? 1.0 : cost, logData);
            LocationLogUtil.updateUBTGlobalGPSInfo(String.valueOf(coordinate.latitude), String.valueOf(coordinate.longitude));
            mStartTime = -1;
        }
    }

    /**
     * Builds the same fields as logLocationMetrics under the same event name, but with a fixed
     * cost of 1 and without the Baidu fields. The mStartTime guard is not applied, so every
     * comparison result is logged.
     */
    private void logSystemLocation4Comparision(CTCoordinate2D coordinate) {
        String provider = coordinate.provider;
        HashMap<String, Object> logData = new HashMap<>();
        logData.put("appid", FileUtil.getAppId(mContext));
        logData.put("latitude", String.valueOf(coordinate.latitude));
        logData.put("longitude", String.valueOf(coordinate.longitude));
        logData.put("provider", provider);
        logData.put("source", coordinate.source);
        logData.put("accuracy", String.valueOf(coordinate.accuracy));
        logData.put("coordinateType", coordinate.coordinateType == null ? CTCoordinateType.UNKNOWN.getValue() : coordinate.coordinateType.getValue());

        logData.put("sequenceId", getSequenceId());
        logData.put("fromCache", coordinate.fromCache ? 1 : 0);
        logData.put("locationType", mLocationType.name());
        logData.put("overThreshold", mLocationType == CTLocationType.Force && coordinate.fromCache);

        if (!coordinate.fromCache && CTLocationConfig.getLocationConfigProvider() != null && CTLocationConfig.getLocationConfigProvider().isCompareToSystemLocationEnable()) {
            logData.put("enableComparision", true);
        }
        logData.put("biztype", formatLocationBizType());
        LocationLogUtil.logMonitor("o_location_success", 1, logData);
    }

    /**
     * Logs the failure of the comparison run under the failure event, with the provider fixed to
     * "system" and no coordinate fields.
     */
    private void logSystemLocation4ComparisionFail() {
        HashMap<String, Object> logData = new HashMap<>();
        logData.put("appid", FileUtil.getAppId(mContext));
        logData.put("provider", "system");
        logData.put("sequenceId", getSequenceId());
        logData.put("enableComparision", true);
        logData.put("locationType", mLocationType.name());
        logData.put("biztype", formatLocationBizType());
        LocationLogUtil.logMonitor("o_location_fail", 1, logData);
    }

    /**
     * 发送供其他服务订阅的坐标成功的广播
     */
    private void sendCoordinateBroadcast(double latitude, double longitude) {
        // setPackage limits delivery to receivers inside the app's own package.
        if (mContext != null) {
            Intent intent = new Intent("ctrip.location.coordinate.success");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            mContext.sendBroadcast(intent);
        }
    }

    private void sendLocationFailBroadcast(String failType, String failReason) {
        // Sent only when both extras are non-empty. Callers always pass the numeric code and the
        // enum name.
        if (mContext != null && !TextUtils.isEmpty(failType) && !TextUtils.isEmpty(failReason)) {
            Intent intent = new Intent("ctrip.location.coordinate.fail");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("failType", failType);
            intent.putExtra("failReason", failReason);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * On a cache hit this starts the full success path, including reverse geocoding. The caller
     * uses a null return to decide whether to start the real provider.
     */
    protected CTCoordinate2D checkCachedCoordinate() {
        CTCoordinate2D cachedCoordinate = CTLocationUtil.getSDKCachedCoordinate();
        if (cachedCoordinate != null) {
            // Marks the coordinate as cached, so the metrics log fromCache=1 and can set
            // overThreshold.
            cachedCoordinate.fromCache = true;
            notifyCoordinateSuccess(cachedCoordinate, false);
        }
        return cachedCoordinate;
    }

    /**
     * Run on every terminal path, so that neither delayed message can report a second failure
     * after the run has ended.
     */
    protected void clearAllTimeout() {
        LocationLogUtil.d("===clearAllTimeout===" + hashCode());
        clearCoordinateTimeout();
        clearClientTimeout();
    }

    protected void clearClientTimeout() {
        LocationLogUtil.d("===clearClientTimeout===" + hashCode());
        mHandler.removeMessages(MSG_CLIENT_TIMEOUT);
    }

    protected void clearCoordinateTimeout() {
        LocationLogUtil.d("===clearCoordinateTimeout===" + hashCode());
        mHandler.removeMessages(MSG_COORDINATE_TIMEOUT);
    }

    /**
     * Sent after the caller's timeout, at least 15 s, when the run has not finished by then.
     */
    protected void fireClientTimeout() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout);
    }

    /**
     * Sent 12 s after start when no coordinate has been delivered. Because it sets FINISHED and
     * clears both timeouts, the client timeout never follows it.
     */
    protected void fireCoordinateTimeout() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
    }

    /**
     * Lets subclasses end the run when the requested location type is refused.
     */
    protected void fireLocationFailTypeManualTypeNotAllow() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeManualTypeNotAllow);
    }

    public String getBizType() {
        return mBizType;
    }

    protected long getSequenceId() {
        return mSequenceId;
    }

    /**
     * Starts a new system location client only when a config provider exists and asks for a
     * backup. Results go straight to the given listener and never pass through this client's state
     * or timeouts.
     */
    protected void launchSystemLocating4Backup(SimpleLocationListener listener) {
        if (CTLocationConfig.getLocationConfigProvider() != null && CTLocationConfig.getLocationConfigProvider().needSystemLocationBackup()) {
            CTSystemLocationClient systemLocationClient = new CTSystemLocationClient(mContext);
            systemLocationClient.startLocating(listener);
        }
    }

    /**
     * Runs a separate system location client only to log its result next to the main one. Its
     * outcome never reaches the listeners or changes mLocationStatus.
     */
    protected void launchSystemLocating4Comparision() {
        if (CTLocationConfig.getLocationConfigProvider() != null && CTLocationConfig.getLocationConfigProvider().isCompareToSystemLocationEnable()) {
            CTSystemLocationClient systemLocationClient = new CTSystemLocationClient(mContext);
            systemLocationClient.startLocating(new SimpleLocationListener() {
                @Override
                public void onLocationFailed() {
                    logSystemLocation4ComparisionFail();
                }

                @Override
                public void onLocationSuccess(CTCoordinate2D coor) {
                    if (coor == null) return;
                    logSystemLocation4Comparision(coor);
                }
            });
        }
    }

    /**
     * 统计系统经纬度日志
     */
    protected void logSystemLocation(CTCoordinate2D coordinate, String locationType) {
        // Nothing is logged for a null coordinate or an empty location type.
        if (coordinate == null || TextUtils.isEmpty(locationType)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("latitude", coordinate.latitude);
        map.put("longitude", coordinate.longitude);
        map.put("type", StringUtils.isEmpty(coordinate.coordinateType.name()) ? "unknown" : coordinate.coordinateType.name());
        map.put("locationType", locationType);
        map.put("sequenceId", getSequenceId());
        LocationLogUtil.logMonitor("o_system_location_success", 1, map);
    }

    /**
     * Same delivery as notifyCoordinateSuccess, but it does not call mLocationResultListener, logs
     * without the Baidu fields and does not start reverse geocoding, so the run stays open until a
     * geo result, a failure or a timeout.
     */
    protected void notifyAidCoordinateSuccess(final CTCoordinate2D coordinate) {
        if (mLocationStatus != LocationStatus.FINISHED) {
            if (coordinate != null) {
                clearCoordinateTimeout();
                this.mCoordinate = coordinate;
                logLocationMetrics(coordinate, false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Each listener gets a clone of the coordinate.
                        CTCoordinate2D coordinateCopy = mCoordinate == null ? null : mCoordinate.clone();
                        if (mListener != null) {
                            mListener.onCoordinateSuccess(coordinateCopy);
                        }
                        if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                            for (CTLocationListener f : mExtraLocationListeners) {
                                f.onCoordinateSuccess(coordinateCopy);
                            }
                        }
                    }
                });
                // The broadcast is sent right away, so it may arrive before the posted listener
                // callbacks have run.
                sendCoordinateBroadcast(this.mCoordinate.latitude, this.mCoordinate.longitude);
            }
        }
    }

    /**
     * Entry point for each successful coordinate, fresh or cached. It clears only the coordinate
     * timeout; the client timeout stays armed until the address and city stage ends the run.
     */
    protected void notifyCoordinateSuccess(final CTCoordinate2D coordinate, boolean isBdLocation) {
        LocationLogUtil.d("===notifyCoordinateSuccess===" + hashCode());
        // Called even when the run has already finished or the coordinate is null.
        if (mLocationResultListener != null) {
            mLocationResultListener.onLocationReceived();
        }
        if (mLocationStatus != LocationStatus.FINISHED) {
            if (coordinate != null) {
                // A second coordinate in the same run is still delivered and overwrites
                // mCoordinate, but metrics are logged only for the first.
                clearCoordinateTimeout();
                this.mCoordinate = coordinate;
                logLocationMetrics(coordinate, isBdLocation);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        CTCoordinate2D coordinateCopy = mCoordinate == null ? null : mCoordinate.clone();
                        if (mListener != null) {
                            mListener.onCoordinateSuccess(coordinateCopy);
                        }
                        if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                            for (CTLocationListener f : mExtraLocationListeners) {
                                LocationLogUtil.d("===mExtraLocationListener.onCoordinateSuccess===" + CTBaseLocationClient.this.hashCode());
                                f.onCoordinateSuccess(coordinateCopy);
                            }
                        }
                        // Reverse geocoding starts on the main thread after the listeners have the
                        // coordinate. It uses the coordinate passed in, not mCoordinate.
                        reverseGeoCodingV2(coordinate);
                    }
                });
                sendCoordinateBroadcast(this.mCoordinate.latitude, this.mCoordinate.longitude);
            }
        }
    }

    /**
     * Final success step. A run counts as finished once either the address or the city is
     * available, and when both are null the call does nothing.
     */
    protected void notifyGeoAddressAndCtripCity(final CTGeoAddress geoAddress, final CTCtripCity cityModel) {
        if (mLocationStatus != LocationStatus.FINISHED) {
            if (geoAddress != null || cityModel != null) {
                LocationLogUtil.d("===notifyGeoAddressAndCtripCity===" + hashCode());
                // FINISHED is set before the post, so a timeout or failure racing with this call
                // is dropped instead of reported.
                mLocationStatus = LocationStatus.FINISHED;
                clearAllTimeout();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTGeoAddress addressCopy = geoAddress != null ? geoAddress.clone() : null;
                        CTCtripCity cityCopy = cityModel != null ? cityModel.clone() : null;
                        if (mListener != null) {
                            if (addressCopy != null) {
                                mListener.onGeoAddressSuccess(addressCopy);
                            }
                            if (addressCopy != null || cityCopy != null) {
                                mListener.onLocationGeoAddressAndCtripCity(addressCopy, cityCopy);
                            }
                            // Without a city, listeners get a city failure, but only if the
                            // request needed one. The address callbacks above have already been
                            // sent.
                            if (cityCopy != null) {
                                mListener.onLocationCtripCity(cityCopy);
                            } else if (mNeedCtripCity) {
                                mListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                            }
                        }

                        if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                            LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListeners===" + CTBaseLocationClient.this.hashCode());
                            for (CTLocationListener f : mExtraLocationListeners) {
                                if (addressCopy != null) {
                                    LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListener onGeoAddressSuccess===" + CTBaseLocationClient.this.hashCode());
                                    f.onGeoAddressSuccess(addressCopy);
                                }
                                if (addressCopy != null || cityCopy != null) {
                                    LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListener onLocationGeoAddressAndCtripCity===" + CTBaseLocationClient.this.hashCode());
                                    f.onLocationGeoAddressAndCtripCity(addressCopy, cityCopy);
                                }
                                if (cityCopy != null) {
                                    LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListener onLocationCtripCity===" + CTBaseLocationClient.this.hashCode());
                                    f.onLocationCtripCity(cityCopy);
                                } else if (mNeedCtripCity) {
                                    f.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                                }
                            }
                        }
                        // Ends the run after delivery, which also releases mListener and the extra
                        // listeners.
                        stopLocating();
                    }
                });
            }
        }
    }

    /**
     * Single failure path for timeouts, cache expiry and geo failures. Only the first failure in a
     * run reaches the listeners and the logs.
     */
    protected void notifyLcoationFail(final CTLocation.CTLocationFailType locationFailType) {
        LocationLogUtil.d("===notifyLocationFail===" + hashCode());
        // Notified on every call, including calls after the run has already finished.
        if (mLocationResultListener != null) {
            mLocationResultListener.onLocationFailed();
        }
        // The guard and the status change happen before the post, so a second failure, such as the
        // client timeout after the coordinate timeout, is dropped.
        if (mLocationStatus != LocationStatus.FINISHED) {
            mLocationStatus = LocationStatus.FINISHED;
            clearAllTimeout();
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mListener != null) {
                        mListener.onLocationFail(locationFailType);
                        // The main listener gets the diagnostic variant only when a diagnostic
                        // model exists. Extra listeners always get both calls.
                        if (mDiagnosticMessageModel != null) {
                            mListener.onLocationFail(locationFailType, mDiagnosticMessageModel);
                        }
                    }
                    if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                        for (CTLocationListener f : mExtraLocationListeners) {
                            f.onLocationFail(locationFailType);
                            f.onLocationFail(locationFailType, mDiagnosticMessageModel);
                        }
                    }
                    stopLocating();
                }
            });

            HashMap<String, Object> map = new HashMap<>();
            int failType;
            // Maps each fail type to the numeric code used in the log and the broadcast, for
            // example CTLocationFailTypeTimeout becomes 3. Unlisted types map to 0.
            switch (locationFailType) {
                case CTLocationFailTypeNotEnabled:failType = 1;break;
                case CTLocationFailTypeCoordinate:failType = 2;break;
                case CTLocationFailTypeTimeout:failType = 3;break;
                case CTLocationFailTypeGeoAddress:failType = 4;break;
                case CTLocationFailTypeCtripCity:failType = 5;break;
                case CTLocationFailTypeKeyError:failType = 6;break;
                case CTLocationFailTypeManualTypeNotAllow:failType = 7;break;
                case CTLocationFailTypePrivacyRestrictedMode:failType = 8;break;
                case CTLocationFailTypeCacheExpire:failType = 9;break;
                default: failType = 0;break;
            }
            map.put("failType", String.valueOf(failType));
            map.put("failReason", String.valueOf(locationFailType));
            map.put("appid", FileUtil.getAppId(mContext));
            map.put("sequenceId", getSequenceId());
            map.put("locationType", mLocationType.name());
            map.put("biztype", formatLocationBizType());
            LocationLogUtil.logMonitor("o_location_fail", 1, map);
            LocationLogUtil.d("onLocateFailed" + failType);
            sendLocationFailBroadcast(String.valueOf(failType), String.valueOf(locationFailType));
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice.
     */
    public void registerExtraLocationListener(CTLocationListener f) {
        if (mExtraLocationListeners == null) {
            mExtraLocationListeners = new ArrayList<>();
        }
        mExtraLocationListeners.add(f);
    }

    public void registerLocationReceivedListener(OnLocationResultListener listener) {
        mLocationResultListener = listener;
    }

    /**
     * An invalid coordinate returns without a result. The coordinate timeout has already been
     * cleared, so the client timeout is what eventually ends the run.
     */
    protected void reverseGeoCodingV2(CTCoordinate2D coordinate) {
        if (!CTLocationUtil.isValidLocation(coordinate)) return;
        // The cache is tried first only when the caller allowed cache use. A hit is logged with
        // fromCache=1 and skips the network request.
        if (mCanUseCache && checkCachedGeoAddressAndCtripCity()) {
            HashMap<String, Object> logData = new HashMap<>();
            logData.put("sequenceId", getSequenceId());
            logData.put("fromCache", 1);
            LocationLogUtil.logMonitor("o_lbs_from", 1, logData);
            return;
        }
        CTLocationUtil.LocationRequestCallback callback = new CTLocationUtil.LocationRequestCallback() {
            @Override
            public void onFinish(CTCoordinate2D coor, CTGeoAddress geoAddress, CTCtripCity cityModel) {
                LocationLogUtil.d("LocationCallbackV2 onFinish cityModel:" + cityModel);
                LocationLogUtil.d("LocationCallbackV2 onFinish geoAddress:" + geoAddress);
                // An empty reply falls back to the cache even when cache use was not allowed, and
                // fails with the city type only if no cached pair exists.
                if (geoAddress == null && cityModel == null) {
                    if (!checkCachedGeoAddressAndCtripCity()) {
                        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                    }
                } else {
                    // Each non-null part is cached separately, so a later run can use them. Only
                    // the city updates the last-city record.
                    if (geoAddress != null) {
                        CTLocationUtil.setCachedGeoAddress(geoAddress);
                    }
                    if (cityModel != null) {
                        CTLocationUtil.setCachedCtripCity(cityModel);
                        CTLocationUtil.setOrUpdateLastCity(cityModel);
                    }
                    notifyGeoAddressAndCtripCity(geoAddress, cityModel);
                }
            }
        };
        // The request carries the business type and the sequence id so its logs can be matched to
        // this run.
        CTLocationUtil.getCtripCityFromCoordinate(mBizType, mSequenceId, coordinate, true, mNeedCtripCity, callback);
    }

    public void setBizType(String bizType) {
        mBizType = bizType;
    }

    protected void setSequenceId(long sequenceId) {
        mSequenceId = sequenceId;
    }

    public void setOnLocationStatusChangeListener(OnLocationStatusChangeListener listener) {
        onLocationStatusChangeListener = listener;
    }

    /**
     * Both timeouts start together. With the minimum applied, the coordinate timeout (12 s) always
     * comes before the client timeout (15 s or more).
     */
    protected void setStartTimeout(int timeout) {
        LocationLogUtil.d("===send timeout message===" + hashCode());
        timeout = Math.max(timeout, MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL);
        mHandler.sendEmptyMessageDelayed(MSG_CLIENT_TIMEOUT, timeout);
        mHandler.sendEmptyMessageDelayed(MSG_COORDINATE_TIMEOUT, COORDINATE_TIMEOUT_INTERVAL);
    }

    /**
     * Timeouts are armed before the listener is stored, so a cache hit here already has a listener
     * and running timers to clear.
     */
    public void startLocating(String bizType, int timeout, boolean canUseCache, boolean needCtripCity, CTLocationListener listener, CTLocationType locationType) {
        LocationLogUtil.d("===startLocating===" + hashCode());
        mStartTime = System.currentTimeMillis();
        setStartTimeout(timeout);
        mListener = listener;
        mCanUseCache = canUseCache;
        // A city is required only when both the caller and the global setting ask for one.
        mNeedCtripCity = needCtripCity && CTLocationUtil.getNeedCtripCity();
        this.mLocationType = locationType;
        // Without cache use, the provider and the optional comparison run both start. With cache
        // use, the provider starts only when no cached coordinate exists, and no comparison runs.
        if (!canUseCache) {
            startLocating();
            launchSystemLocating4Comparision();
        } else if (checkCachedCoordinate() == null) {
            startLocating();
        }
    }

    /**
     * Subclasses begin the actual positioning here and report through notifyCoordinateSuccess or
     * notifyLcoationFail.
     */
    public abstract void startLocating();

    /**
     * Answers from the coordinate cache only, and never starts a provider. An empty cache ends the
     * run right away with CTLocationFailTypeCacheExpire.
     */
    public void startLocatingUseCache(String bizType, int timeout, boolean needCtripCity, CTLocationListener listener, CTLocationType locationType) {
        LocationLogUtil.d("===startLocating===" + hashCode());
        mStartTime = System.currentTimeMillis();
        setStartTimeout(timeout);
        mListener = listener;
        mCanUseCache = true;
        mNeedCtripCity = needCtripCity && CTLocationUtil.getNeedCtripCity();
        this.mLocationType = locationType;
        CTCoordinate2D cachedCoordinate = CTLocationUtil.getSDKCachedCoordinate();
        if (cachedCoordinate != null) {
            cachedCoordinate.fromCache = true;
            notifyCoordinateSuccess(cachedCoordinate, false);
        } else {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCacheExpire);
        }
    }

    public void startLocationManager() {
    }

    /**
     * Leaves mLocationResultListener registered. After this call, later notify calls still reach
     * that listener but are not delivered to any other.
     */
    public void stopLocating() {
        LocationLogUtil.d("===stopLocating===" + hashCode());
        mListener = null;
        if (mExtraLocationListeners != null) {
            mExtraLocationListeners.clear();
            mExtraLocationListeners = null;
        }
        clearAllTimeout();
        mLocationStatus = LocationStatus.FINISHED;
    }

    public void stopLocationManager() {
    }

    public String toString() {
        return "provider:" + mProvider + " state:" + mLocationStatus;
    }

    /**
     * Removes one matching entry, so a listener registered twice stays registered once.
     */
    public void unRegisterExtraLocationListener(CTLocationListener f) {
        if (mExtraLocationListeners != null) {
            if (f != null) {
                mExtraLocationListeners.remove(f);
            }
        }
    }

    /**
     * Callbacks for when a run starts and finishes. This class only stores the registered instance
     * in onLocationStatusChangeListener.
     */
    public static interface OnLocationStatusChangeListener {

        public abstract void onLocationFinished(CTBaseLocationClient client);

        public abstract void onLocationStarted(CTBaseLocationClient client);

    }

    /**
     * Gets a signal for each coordinate received or failure reported, without any data, and
     * whatever the run status is.
     */
    public static interface OnLocationResultListener {
        public abstract void onLocationFailed();

        public abstract void onLocationReceived();
    }
}
