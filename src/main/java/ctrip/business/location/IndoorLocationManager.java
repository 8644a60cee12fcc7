/*
 * Wraps Baidu's LocationClient to produce indoor positions. isReadyToLaunch checks foreground and
 * login state. startLocate checks fine-location permission, lazily builds the client and a single
 * listener, applies a continuous high-accuracy bd09ll option and starts it. The listener uses the
 * first fix that has a floor only to switch on indoor mode, and wraps later floor-bearing fixes as
 * IndoorLocationResult for the caller. Client, listener and the indoor-mode flag are shared
 * instance state; stop clears all three, so the next startLocate rebuilds them.
 */
package ctrip.business.location;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.android.map.CTMapConfig;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.geo.convert.GeoType;

import java.util.HashMap;
import java.util.Map;

class IndoorLocationManager {
    /**
     * Used for every LogUtil4LocationTask line here and for the LogUtil error when client
     * construction fails.
     */
    static final String TAG = "IndoorLocationManager";

    static class IndoorLocationHelper implements IIndoorLocationHelper {

        /**
         * Null until startLocate builds it, null again after stop, and still null if the
         * constructor threw.
         */
        private LocationClient mLocationClient;
        /**
         * Created only when null, so it captures the listener argument of the first startLocate
         * after a stop; later startLocate calls before stop keep delivering to that first
         * listener.
         */
        private BDAbstractLocationListener mLocationListener;
        /**
         * False until the first fix carrying a floor arrives; stop resets it only when a client
         * exists.
         */
        private boolean hasIndoorModeOpened;

        /**
         * 设置室内定位option
         */
        private LocationClientOption setupLocationOption() {
            //可选，设置定位模式，默认高精度
            //LocationMode.Hight_Accuracy：高精度；
            // LocationMode. Battery_Saving：低功耗；
            // LocationMode. Device_Sensors：仅使用设备；
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            option.setCoorType("bd09ll");

            //可选，设置是否使用gps，默认使用
            option.setOpenGps(true);

            //可选，设置发起定位请求的间隔，单位毫秒
            //int类型，大于等于1000(ms)时，连续定位；
            //默认值为0，只发起单次定位
            option.setScanSpan(5000);

            // 位置变化时自动回调：最短间隔10秒，最小距离10米，灵敏度1
            option.setOpenAutoNotifyMode(10 * 1000, 10, 1);
            // A fresh option is built and applied on every startLocate, so edits here take effect
            // at the next start even with a reused client.
            return option;
        }

        @Override
        public boolean isReadyToLaunch(IndoorLocationListener listener) {
            // Both checks run up front and each failure is reported on its own. A backgrounded,
            // logged-out user gets NOT_FOREGROUND then NOT_LOGIN, two UBT actions, and a false
            // return.
            boolean onForegroundCheck = DeviceUtil.isAppOnForeground();
            boolean onLoginCheck = CTMapConfig.isMemberLogin();

            if (!onForegroundCheck) {
                LogUtil4LocationTask.i(TAG, "=====应用不在前台，不满足室内定位条件=====");
                if (listener != null) {
                    listener.onIndoorLocationFailed(IndoorLocationFailedType.NOT_FOREGROUND);
                }
                // The UBT action is logged even when no listener was given.
                Map<String, Object> map = new HashMap<>();
                map.put("fail_reason", "leave_app");
                UBTLogUtil.logAction("o_report_indoor_location_fail", map);
            }
            if (!onLoginCheck) {
                LogUtil4LocationTask.i(TAG, "=====用户未登录，不满足室内定位条件=====");
                if (listener != null) {
                    listener.onIndoorLocationFailed(IndoorLocationFailedType.NOT_LOGIN);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("fail_reason", "offline");
                UBTLogUtil.logAction("o_report_indoor_location_fail", map);
            }

            // True only when both checks pass; location permission is not checked here but in
            // startLocate.
            return (onForegroundCheck && onLoginCheck);
        }

        @Override
        public void startLocate(IndoorLocationListener listener) {
            LogUtil4LocationTask.i(TAG, "=====开始进行室内定位=====");
            // The permission check comes before any client work, so without ACCESS_FINE_LOCATION
            // no client or listener is created and the shared state is untouched.
            int permissionCheck = PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.onIndoorLocationFailed(IndoorLocationFailedType.NO_PERMISSION);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("fail_reason", "no_authority");
                UBTLogUtil.logAction("o_report_indoor_location_fail", map);
                LogUtil4LocationTask.i(TAG, "=====未开启定位权限，流程结束=====");
                return;
            }

            if(mLocationClient == null) {
                try {
                    mLocationClient = new LocationClient(FoundationContextHolder.getContext());
                } catch (Exception e) {
                    // The exception is logged and swallowed; the null check below then ends the
                    // call with no listener callback.
                    LogUtil.e(TAG, "startLocate exception.", e);
                }
            }

            if (mLocationClient == null) {
                return;
            }

            mLocationClient.setLocOption(setupLocationOption());

            if (mLocationListener == null) {
                mLocationListener = new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        //获取定位结果
                        if (location != null && location.getFloor() != null) {
                            // 首次拿到楼层信息时先开启室内定位模式，之后的结果才回调
                            if (!hasIndoorModeOpened) {
                                LogUtil4LocationTask.i(TAG, "=====当前环境支持室内定位，开启室内定位模式，等待下一次优化后的室内定位数据=====");
                                // This first floor-bearing fix is not delivered; it only switches
                                // the client into indoor mode, so the caller's first result comes
                                // from the next fix that has a floor.
                                mLocationClient.startIndoorMode();
                                hasIndoorModeOpened = true;
                            } else {
                                LogUtil4LocationTask.i(TAG, "=====当前环境支持室内定位，室内定位模式已开启=====");
                                // The coordinates are tagged BD09 to match the bd09ll type
                                // requested in setupLocationOption.
                                IndoorLocationResult result = new IndoorLocationResult(
                                        new CtripMapLatLng(GeoType.BD09, location.getLatitude(), location.getLongitude()),
                                        location.getBuildingID(),
                                        location.getBuildingName(),
                                        location.getFloor());
                                if (listener != null) {
                                    listener.onIndoorLocationReceived(result);
                                }
                                Map<String, Object> map = new HashMap<>();
                                map.put("buildingID", location.getBuildingID());
                                map.put("buildingName", location.getBuildingName());
                                map.put("floor", location.getFloor());
                                // A null user ID is logged as an empty string, while the client ID
                                // is passed as returned.
                                map.put("uid", CTMapConfig.getUserId() != null ? CTMapConfig.getUserId() : "");
                                map.put("cid", ClientID.getClientID());
                                map.put("lat", location.getLatitude());
                                map.put("lng", location.getLongitude());

                                UBTLogUtil.logAction("o_report_indoor_location_success", map);
                                LogUtil4LocationTask.i(TAG, "=====获取到优化后室内定位数据:" + result.toString() + "=====");
                            }
                        } else {
                            // A null fix or one without a floor counts as unsupported. Because
                            // locating is continuous, this can fire on each such fix. Unlike the
                            // other failures, the UBT action here is logged only when a listener
                            // exists.
                            if (listener != null) {
                                listener.onIndoorLocationFailed(IndoorLocationFailedType.INDOOR_LOCATION_NOT_SUPPORTED);
                                Map<String, Object> map = new HashMap<>();
                                map.put("fail_reason", "indoor_location_not_supported");
                                UBTLogUtil.logAction("o_report_indoor_location_fail", map);
                            }
                            LogUtil4LocationTask.i(TAG, "=====当前环境不支持室内定位=====");
                        }
                    }
                };
            }
            // Registration precedes start so the listener is in place before start is called.
            mLocationClient.registerLocationListener(mLocationListener);
            //开始定位
            mLocationClient.start();
        }

        @Override
        public void stop() {
            if (mLocationClient != null) {
                // stopIndoorMode is called only if the listener actually opened indoor mode.
                if (hasIndoorModeOpened) {
                    mLocationClient.stopIndoorMode();
                    hasIndoorModeOpened = false;
                }
                if (mLocationListener != null) {
                    // Clearing the listener makes the next startLocate build a new one that
                    // captures its own listener argument.
                    mLocationClient.unRegisterLocationListener(mLocationListener);
                    mLocationListener = null;
                }
                mLocationClient.stop();

                // Dropping the client forces a new LocationClient on the next start; if no client
                // exists, stop only logs.
                mLocationClient = null;
            }
            LogUtil4LocationTask.i(TAG, "=====室内定位已停止=====");
        }
    }
}
