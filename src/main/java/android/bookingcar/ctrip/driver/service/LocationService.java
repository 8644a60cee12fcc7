/*
 * Tracks the driver's position while the server reports orders that need it. Each start command
 * asks the checkUploadLocation endpoint for order ids. A non-empty list leads through the
 * permission check to continuous locating and to a timer that posts the latest fix with those ids,
 * while an empty list stops both. The listener and the timer share static fields: lastLocation is
 * written by the listener and read by the timer, orderEncryptIds comes from the check response,
 * and intervalMs paces locating, the timer and the upload throttle. An upload response flagged
 * needFlushUploadOrder runs the check again.
 */
package android.bookingcar.ctrip.driver.service;

import android.Manifest;
import android.app.Service;
import android.bookingcar.ctrip.driver.location.ForegroundServiceStarter;
import android.bookingcar.ctrip.driver.location.ServerEnum;
import android.bookingcar.ctrip.driver.navigation.model.CheckUploadLocationManager;
import android.bookingcar.ctrip.driver.navigation.model.UploadLocationManager;
import android.bookingcar.ctrip.driver.util.ZCContinuousLocationManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.ctrip.ubt.mobile.util.UBTFileUtil;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.map.ContinuousLocationManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 上传司机位置，请求检查接单司机
 */
public class LocationService extends Service {
    private static final String LOG_TAG = "LocationService";
    /**
     * Optional listener that receives every fix and failure from the continuous locator; being
     * static, it outlives any one service instance and stays set until clearCallback or another
     * setCallback.
     */
    public static LocationCallback callback;
    /**
     * Most recent fix from the locator; the upload timer reads it on each tick, so ticks before
     * the first fix upload nothing.
     */
    private static BDLocation lastLocation;
    /**
     * Order ids from the last non-empty check response; uploadLocation sends nothing while this is
     * null.
     */
    public static List<String> orderEncryptIds;

    /**
     * The single upload timer; startLocation replaces it and stopLocation cancels it.
     */
    private static Timer uploadTimer;
    /**
     * Wall-clock time in ms of the last upload attempt, used by uploadLocation to allow at most
     * one attempt per intervalMs.
     */
    public static long lastUploadTime;
    /**
     * Locating and upload period in ms; startLocation recomputes it from remote config before
     * locating starts.
     */
    public static int intervalMs = 1000;

    private static final int FOREGROUND_ID = 65554;

    /**
     * @description 检查是否有权限
     */
    private static boolean hasPermission(String permission) {
        // With no foreground activity the check reports false rather than falling back to the
        // application context.
        if (FoundationContextHolder.getCurrentActivity() == null) {
            return false;
        }
        return PermissionChecker.checkSelfPermission(FoundationContextHolder.getCurrentActivity(), permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 查询是否需要开启定位
     */
    public static void checkUploadLocation() {
        CheckUploadLocationManager.CheckUploadRequest request = new CheckUploadLocationManager.CheckUploadRequest();
        request.clientId = ClientID.getClientID();
        Map<String, String> headers = new HashMap<>();
        // The stored user token is sent as the pms-cookie header, as in uploadLocation.
        headers.put("pms-cookie", CTStorage.getInstance().get("", "userToken", ""));
        final Map<String, String> logParams = new HashMap<>();
        CTHTTPRequest mRequest = CTHTTPRequest.buildHTTPRequest("22356/checkUploadLocation", request, CheckUploadLocationManager.CheckUploadResponse.class)
                .httpHeaders(headers);

        // sendWhenAppIsBackground is set on the bad-network config, the same as for the upload
        // request.
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.sendWhenAppIsBackground = true;
        mRequest.setBadNetworkConfig(badNetworkConfig);
        //发送http请求
        CTHTTPClient.getInstance().sendRequest(mRequest, new CTHTTPCallback<CheckUploadLocationManager.CheckUploadResponse>() {
            /**
             * 订单信息的原始的请求和返回信息
             */
            @Override
            public void onResponse(CTHTTPResponse<CheckUploadLocationManager.CheckUploadResponse> response) {
                // A missing body or an empty id list ends tracking; orderEncryptIds is left
                // unchanged in that case, and only the locator and the timer are stopped.
                if (response.responseBean == null ||
                        response.responseBean.orderEncryptIds == null ||
                        response.responseBean.orderEncryptIds.size() <= 0) {
                    //结束收集定位数据
                    stopLocation();
                } else {
                    // Replaces the id list read by each later upload, then goes through the
                    // permission check, which starts locating only when both location permissions
                    // are held.
                    orderEncryptIds = response.responseBean.orderEncryptIds;
                    LogUtil.d(LOG_TAG, "checkUploadLocation start location");
                    requestLocationPermissions();
                }

                try {

                    if (response != null && mRequest != null) {
                        logParams.put("request", JSON.toJSONString(mRequest));
                        logParams.put("response", JSON.toJSONString(response));
                    }
                    // Request and response are logged as JSON under o_zuche_check_order; any
                    // serialization or logging exception is swallowed so it does not escape the
                    // callback.
                    UBTLogUtil.logDevTrace("o_zuche_check_order", logParams);
                } catch (Exception e) {
                }
            }

            /**
             * 订单信息的网络异常信息
             */
            @Override
            public void onError(CTHTTPError error) {
                // An error is only logged with the request and the error text; tracking state is
                // left as it was, so a running timer keeps uploading with the previous ids.
                try {

                    LogUtil.d(LOG_TAG, "checkUploadLocation error");
                    logParams.put("request", JSON.toJSONString(mRequest));
                    logParams.put("response", error.toString());
                    UBTLogUtil.logDevTrace("o_zuche_check_order", logParams);
                } catch (Exception e) {
                }
            }
        });
    }

    public static String formatCurrentTime() {
        // The last field is milliseconds after a colon, printed with at least two digits; a new
        // SimpleDateFormat is built per call because its instances keep mutable state while
        // formatting.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static void clearCallback() {
        callback = null;
    }

    /**
     * Replaces any earlier listener; only one is kept at a time.
     */
    public static void setCallback(LocationCallback callback) {
        LocationService.callback = callback;
    }

    //位置变化监听
    public static void startLocation() {
        // Reads the interval in seconds from the ContinuousLocationParam config, falling back to 1
        // when the config, its JSON or the interval key is missing.
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager
                .getMobileConfigModelByCategory("ContinuousLocationParam");
        int intervalSec = 1;
        if (configModel != null) {
            final JSONObject configJSON = configModel.configJSON();
            if (configJSON != null) {
                intervalSec = configJSON.optInt("interval", 1);
            }
        }
        // For example interval 5 gives intervalMs 5000, which is used below for both locator
        // intervals and as the timer period.
        intervalMs = intervalSec * 1000;

        // Each fix is stored for the timer and forwarded to the listener; a failure only reaches
        // the listener, so lastLocation keeps the previous fix and the timer keeps uploading it.
        ZCContinuousLocationManager.getInstance().startLocating(intervalMs, intervalMs, 0, new ZCContinuousLocationManager.OnContinuousLocationListener() {
            @Override
            public void onLocationChanged(BDLocation bdLocation) {
                lastLocation = bdLocation;
                if (callback != null) {
                    callback.onSuccess(bdLocation);
                }
            }

            @Override
            public void onLocationFailed() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
        // The timer is restarted on every call, so a repeated start picks up the new intervalMs
        // and replaces the previous timer.
        startUploadTimer();
    }

    public static void requestLocationPermissions() {
        String[] permissions =
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
        // Both permissions are checked against the current activity, or the application context
        // when none is in front, so an app that already holds them can start tracking from the
        // background.
        boolean isAllGranted =
                PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity() != null
                        ? FoundationContextHolder.getCurrentActivity() : FoundationContextHolder.getContext(), permissions);
        if (isAllGranted) {
            startLocation();
        } else if (FoundationContextHolder.getCurrentActivity() == null) {
            //数据埋点
            Map<String, String> logData = new HashMap<>();
            // Without an activity no prompt can be shown, so the missing permission is only logged
            // as noauth.
            logData.put("error", "noauth");
            UBTLogUtil.logDevTrace("o_zuche_app_gps", logData);
        } else {
            //请求定位权限
            CTPermissionHelper.requestPermissions(
                    FoundationContextHolder
                            .getCurrentActivity(),
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    },
                    false,
                    new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] result) {
                            Map<String, String> logData = new HashMap<>();
                            try {
                                if (permissions != null && permissions.length > 0) {//有权限请求结果

                                    // The callback re-reads both permissions through hasPermission
                                    // instead of using the result array, so tracking starts only
                                    // if coarse and fine are both granted at that moment.
                                    boolean isCoarseSuccess = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                                    boolean isFindSuccess = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (isCoarseSuccess && isFindSuccess) {
                                        LocationService.startLocation();
                                    } else {
                                        //数据埋点
                                        logData.put("error", "noauth");
                                        UBTLogUtil.logDevTrace("o_zuche_app_gps", logData);
                                    }
                                } else {//无权限请求结果
                                    //数据埋点
                                    logData.put("error", "noauth");
                                    UBTLogUtil.logDevTrace("o_zuche_app_gps", logData);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A helper error is treated like a denial and only logged.
                        @Override
                        public void onPermissionsError(
                                String s,
                                String[] permissions,
                                CTPermissionHelper.PermissionResult[] result) {
                            //数据埋点
                            Map<String, String> logData = new HashMap<>();
                            logData.put("error", "noauth");
                            UBTLogUtil.logDevTrace("o_zuche_app_gps", logData);
                        }
                    });
        }
    }

    private static void startUploadTimer() {
        try {
            // Any previous timer is cancelled first, so repeated starts do not leave two timers
            // posting uploads.
            if (uploadTimer != null) {
                uploadTimer.cancel();
            }
            // Daemon timer thread; the first tick comes after 1000 ms and then one every
            // intervalMs, each uploading whatever lastLocation holds at that moment.
            uploadTimer = new Timer(true);
            uploadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    uploadLocation(lastLocation);
                }
            }, 1000, intervalMs);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "startTimer exception");
            e.printStackTrace();
        }
    }

    /**
     * 停止收集和上传定位数据
     */
    public static void stopLocation() {
        // Stops the continuous location manager and the upload timer; lastLocation,
        // orderEncryptIds and the callback keep their values.
        ContinuousLocationManager.getInstance().stop();
        stopUploadTimer();
    }

    private static void stopUploadTimer() {
        // Returns at once when no timer was ever started; cancelling an already cancelled Timer
        // has no effect.
        if (uploadTimer == null) {
            return;
        }
        try {
            uploadTimer.cancel();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "stopTimer exception");
            e.printStackTrace();
        }
    }

    /**
     * 上传司机位置
     */
    public static void uploadLocation(BDLocation bdLocation) {
        // Nothing is sent before the first fix.
        if (bdLocation == null) {
            return;
        }
        //判断是否到了上传时间
        if (System.currentTimeMillis() - lastUploadTime < intervalMs) {
            return;
        }
        // The throttle runs before the id check, so a call with no ids still takes the slot; with
        // intervalMs 3000 and lastUploadTime 10000, a call at 12999 is dropped and one at 13000 or
        // later goes through.
        lastUploadTime = System.currentTimeMillis();


        UploadLocationManager.uploadLocationRequest request = new UploadLocationManager.uploadLocationRequest();
        // Without ids from a check response there is no order to attach the fix to, so no request
        // is made.
        if (orderEncryptIds == null) {
            return;
        }
        request.orderEncryptIds = orderEncryptIds;

        request.clientId = ClientID.getClientID();
        UploadLocationManager.UploadData uploadData = new UploadLocationManager.UploadData();
        // The fix's radius is sent as its accuracy, and the record is stamped with the client id
        // and the current time rather than the fix's own time.
        uploadData.accuracy = bdLocation.getRadius();
        // Upper-casing with Locale.US keeps locale-specific case rules from altering the
        // coordinate type name.
        uploadData.coordType = bdLocation.getCoorType().toUpperCase(Locale.US);
        uploadData.locateTime = System.currentTimeMillis();
        uploadData.tid = ClientID.getClientID();
        uploadData.latitude = bdLocation.getLatitude();
        uploadData.longitude = bdLocation.getLongitude();
        request.uploadData = uploadData;

        Map<String, String> headers = new HashMap<>();
        headers.put("pms-cookie", CTStorage.getInstance().get("", "userToken", ""));
        final CTHTTPRequest mRequest =
                CTHTTPRequest.buildHTTPRequest("22356/uploadLocationData", request, UploadLocationManager.uploadLocationResponse.class).httpHeaders(headers);

        // Unlike the check request, this one also disables the SOTP proxy.
        mRequest.disableSOTPProxy(true);
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        badNetworkConfig.sendWhenAppIsBackground = true;
        mRequest.setBadNetworkConfig(badNetworkConfig);

        //发送http请求
        final Map<String, String> logParams = new HashMap<>();
        CTHTTPClient.getInstance().sendRequest(mRequest, new CTHTTPCallback<UploadLocationManager.uploadLocationResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                try {

                    LogUtil.d(LOG_TAG, "uploadLocation error");
                    logParams.put("request", JSON.toJSONString(mRequest));
                    logParams.put("response", error.toString());
                    logParams.put("error", "1");
                    UBTLogUtil.logDevTrace("o_zuche_upload_location", logParams);
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse(CTHTTPResponse<UploadLocationManager.uploadLocationResponse> response) {
                LogUtil.d(LOG_TAG, "uploadLocation success");
                // A missing body logs nothing to UBT: the params are filled, but the method
                // returns before logDevTrace.
                if (response == null || response.responseBean == null) {
                    try {

                        logParams.put("request", JSON.toJSONString(mRequest));
                        logParams.put("response", "");
                    } catch (Exception e) {
                    }
                    return;
                }
                // The server can ask for a fresh order check, which may replace orderEncryptIds or
                // stop tracking if the list comes back empty.
                if (response.responseBean.needFlushUploadOrder) {
                    checkUploadLocation();
                }

                try {
                    if (response != null && mRequest != null) {
                        logParams.put("request", JSON.toJSONString(mRequest));
                        logParams.put("response", JSON.toJSONString(response));
                    }
                    // Successes are logged under o_zuche_upload_location; errors use the same key
                    // with error set to 1.
                    UBTLogUtil.logDevTrace("o_zuche_upload_location", logParams);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * @description 将内容写入文件
     */
    public static void writeLog(String msg) {
        String log = "write_log_to_file" + ":" + msg;

        // Every call appends to one file under the UBT persistent directory; the true argument
        // below appends instead of overwriting.
        String filePath =
                UBTFileUtil.getPersistentDirPath() + File.separator + "zuchebao" + "__" + ".txt";

        // Each entry is the formatted time, three dashes, the message and a CRLF.
        UBTFileUtil.writeToFile(
                formatCurrentTime() + "---" + msg + "\r\n", filePath, true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    /**
     * Listener for locator results: onSuccess gets each new fix and onFail is called when a
     * locating attempt fails.
     */
    public interface LocationCallback {
        void onSuccess(BDLocation bdLocation);

        void onFail();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later the foreground notification is shown when the service is created,
        // and again on each start command below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundServiceStarter.getInstance().showForegroundNotification(this, ServerEnum.LOCATION);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundServiceStarter.getInstance().showForegroundNotification(this, ServerEnum.LOCATION);
        }
        // Each start command triggers a fresh order check, which starts or stops tracking.
        checkUploadLocation();
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, which reruns the check; the intent is not read here, so a null one
        // on restart changes nothing.
        return START_STICKY;
    }

}
