/*
 * Wraps the Baidu LocationClient as a process-wide singleton that delivers continuous location
 * updates to one caller callback. startLocating or startLocatingIf checks permission and
 * foreground state, creates the client lazily and stops it if it is running. setupLocation then
 * configures options, swaps the registered listener and enables foreground mode with a
 * notification before the client starts. The last parameters and callback are kept so that restart
 * can replay them, and stopLocating unregisters the listener and stops the client while keeping
 * both for reuse.
 */
package android.bookingcar.ctrip.driver.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bookingcar.ctrip.driver.R;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * Driver的连续地图定位管理类.
 */
public class ZCContinuousLocationManager {
    private static String logTag = "ContinuousLocationManager";

    /**
     * volatile lets the double-checked test in getInstance see a fully constructed instance
     * without taking the lock.
     */
    private static volatile ZCContinuousLocationManager instance = null;

    /**
     * 获取ZCContinuousLocationManager的单例.
     *
     * @return 单例
     */
    public static ZCContinuousLocationManager getInstance() {

        if (instance == null) {
            synchronized (ZCContinuousLocationManager.class) {
                if (instance == null) {
                    instance = new ZCContinuousLocationManager();
                }
            }
        }

        return instance;
    }

    private ZCContinuousLocationManager() {
    }

    /**
     * Remembered from the last setupLocation so that restart can call startLocating again with the
     * same values.
     */
    private int scanSpan;
    private int minInterval;
    private int minDistance;

    private BDAbstractLocationListener locationListener;
    private LocationClientOption locationOption;
    private LocationClient locationClient;
    private Notification notification;

    private OnContinuousLocationListener locationCallback;

    /**
     * Set to false after each successful start and to true by stopLocating, even when no client
     * exists; early returns from the start methods leave it unchanged.
     */
    private boolean stopped;

    public boolean isStopped() {
        return stopped;
    }


    /**
     * Builds the notification that foreground locating needs; the context falls back to
     * FoundationContextHolder when it is null, and any exception yields null. On Android O and
     * later the channel is registered first, and creating a channel that already exists changes
     * nothing.
     */
    private Notification createNotification(Context pContext) {
        Notification notification = null;
        try {
            Context context = pContext != null ? pContext : FoundationContextHolder.getContext();
            Notification.Builder builder = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.app_icon)
                    .setTicker("租车宝")
                    .setContentTitle("租车宝")
                    .setContentText("正在定位")
                    .setWhen(System.currentTimeMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("ctrip_zuche_channel", "预订及服务消息", NotificationManager.IMPORTANCE_LOW);
                //Configure the notification channel.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder.setChannelId("ctrip_zuche_channel");
            }
            notification = builder.build();
            notification.defaults = Notification.DEFAULT_SOUND;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return notification;
    }

    private void setupLocation(int scanSpan, int minInterval, int minDistance, OnContinuousLocationListener locationListener) {
        if (locationClient == null) return;

        // The option is built on the first call only and reused after that, so its scan span,
        // interval and distance stay those of the first setup even though the fields below take
        // the new values.
        if (this.locationOption == null) {
            this.locationOption = new LocationClientOption();


            this.locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            this.locationOption.setCoorType("gcj02"); // 返回国测局经纬度
            this.locationOption.setScanSpan(scanSpan);
            this.locationOption.setLocationNotify(true); //可选，设置是否当gps有效时按照1S/1次频率输出GPS结果，默认false
            this.locationOption.setOpenGps(true); //可选，默认false，设置是否使用gps

            //是否打开自动回调开关
            this.locationOption.setOpenAutoNotifyMode(minInterval, minDistance, 1);
        }

        // Unregistering the previous listener first keeps each location fix from reaching both the
        // old and the new callback.
        if (this.locationListener != null) {
            this.locationClient.unRegisterLocationListener(this.locationListener);
        }
        this.locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                String locString = "locationFail";
                if (location != null) {
                    locString = String.format("success:%s:%s;", location.getLatitude(), location.getLongitude());
                }
                ctrip.foundation.util.LogUtil.d(ZCContinuousLocationManager.logTag, "onReceiveLocation:" + locString);
                if (location != null) {
                    // Here locationListener is the method parameter, the caller's callback, which
                    // shadows the field of the same name.
                    OnContinuousLocationListener listener = locationListener;
                    if (listener != null)
                        listener.onLocationChanged(location);
                } else {
                    locationListener.onLocationFailed();
                }

            }
        };

        this.locationClient.setLocOption(locationOption);
        this.locationClient.registerLocationListener(this.locationListener);
        // The notification is built once and reused on every later setup.
        if (notification == null) {
            notification = createNotification(FoundationContextHolder.getContext());
        }
        // 调用此方法开启后台定位模式,此方法必须写在setLocOption()方法和registerLocationListener()方法之后才能生效
        this.locationClient.enableLocInForeground(1, notification);
        this.scanSpan = scanSpan;
        this.minInterval = minInterval;
        this.minDistance = minDistance;
        this.locationCallback = locationListener;
    }

    /**
     * Replays the last start with the stored parameters and callback, and only when a client
     * exists and a callback was set; it goes through startLocating, so the permission and
     * foreground checks apply again.
     */
    public void restart() {
        if (locationClient != null) {
            OnContinuousLocationListener cb = this.locationCallback;
            if (cb != null)
                startLocating(this.scanSpan, this.minInterval, this.minDistance, cb);
        }
    }

    /**
     * @param scanSpan    [百度sdk] 设置发起定位请求的时间间隔  ms
     * @param minInterval [地图sdk] 设置地图连续定位的需要返回的最小间隔 单位ms
     * @param minDistance [地图sdk] 设置地图连续定位的需要返回的最小距离 单位m
     */
    public void startLocating(final int scanSpan, final int minInterval, final int minDistance, OnContinuousLocationListener listener) {
        // Returns silently without fine location permission or when the app is in the background,
        // leaving any running client as it is.
        if (PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        if (!DeviceUtil.isAppOnForeground()) {
            // app切换到后台后不再进行位置信息的获取
            return;
        }
        if (locationClient == null) {
            try {
                // A constructor failure is logged and leaves the client null, which the next check
                // turns into a silent return.
                this.locationClient = new LocationClient(FoundationContextHolder.getContext());
            } catch (Exception ex) {
                ctrip.foundation.util.LogUtil.e(logTag, "startLocating exception", ex);
            }
        }
        if (locationClient == null) {
            return;
        }
        // A running client is stopped so that the new options and listener take effect when it
        // starts again below.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        setupLocation(scanSpan, minInterval, minDistance, listener);
        locationClient.start();
        this.stopped = false;
    }

    /**
     * Follows the same sequence as startLocating, but the caller decides whether the app counts as
     * being in the foreground.
     */
    public void startLocatingIf(int scanSpan, int minInterval, int minDistance, boolean isForeground, OnContinuousLocationListener listener) {
        if (PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (!isForeground) return;

        if (locationClient == null) {
            try {
                this.locationClient = new LocationClient(FoundationContextHolder.getContext());
            } catch (Exception ex) {
                ctrip.foundation.util.LogUtil.e(logTag, "startLocating exception", ex);
            }
        }
        if (locationClient == null) {
            return;
        }
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        setupLocation(scanSpan, minInterval, minDistance, listener);
        locationClient.start();
        this.stopped = false;
    }

    public void stopLocating() {
        if (null == locationClient) {
            stopped = true;
            return;
        }
        // The listener and client stay in their fields, so a later start reuses the same client,
        // and setupLocation unregisters this listener again before it registers a new one.
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        stopped = true;
    }

    public interface OnContinuousLocationListener {
        void onLocationChanged(BDLocation location);

        void onLocationFailed();
    }

}
