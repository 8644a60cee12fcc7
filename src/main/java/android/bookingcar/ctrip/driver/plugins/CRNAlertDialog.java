/*
 * React Native plugin, registered as AlertDialog, that lets script code ask for location
 * permission or location accuracy handling. Each exposed method reads an optional
 * customerAlertMessage from params, hands a listener to the LocationPermissionHandlerImpl
 * singleton, and answers only when that handler calls back. Every listener branch writes a string
 * code under granted into one result map and passes it to the JS callback, together with a success
 * map, a failed map with a reason, or null.
 */
package android.bookingcar.ctrip.driver.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.location.ILocationPermissionHandler;
import ctrip.business.location.LocationPermissionHandlerImpl;

/**
 * desc: RN Plugin - AlertDialog
 */
public class CRNAlertDialog implements CRNPlugin {
    private final static String TAG = "CRNAlertDialog";

    @Override
    public String getPluginName() {
        // Name under which script code reaches the CRNPluginMethod entries below.
        return "AlertDialog";
    }

    @SuppressWarnings("unused")
    @CRNPluginMethod("checkLocationPermission")
    public void checkLocationPermission(final Activity activity, final String callbackId, ReadableMap params, final Callback callback) {
        // Created once per call and shared by all listener branches; each branch adds its code
        // before handing it over.
        final WritableMap result = new WritableNativeMap();
        // Empty by default; stays empty when params is null or lacks the key, while a key holding
        // null yields null.
        String message = "";
        if (params != null && params.hasKey("customerAlertMessage")) {
            message = params.getString("customerAlertMessage");
        }
        ILocationPermissionHandler.OnHandleLocationPermissionListener listener =
                new ILocationPermissionHandler.OnHandleLocationPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Any exception from writing the map or invoking the callback is caught
                        // and dropped, so no error reaches the handler.
                        try {
                            // Codes here: 1 granted with a success map, 2 handled and 0 canceled
                            // with failed maps whose reasons are handled and cancel.
                            result.putString("granted", "1");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(callbackId), result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            result.putString("granted", "2");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(callbackId, "handled"), result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            // Across all three checks, 0 always means canceled and 1 the positive
                            // outcome; only the middle codes differ.
                            result.putString("granted", "0");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(callbackId, "cancel"), result);
                        } catch (Exception e) {
                        }
                    }

                };
        // The request runs through the singleton with a true flag and the custom message; this
        // method returns at once and the result arrives via the listener.
        LocationPermissionHandlerImpl.getInstance().handleLocationPermission(
                activity, true, listener, message);
    }

    @SuppressWarnings("unused")
    @CRNPluginMethod("checkLocationPermissionTimeRestrict")
    public void checkLocationPermissionTimeRestrict(final Activity activity,
                                                    final String callbackId,
                                                    ReadableMap params, final Callback callback) {
        final WritableMap result = new WritableNativeMap();
        String message = "";
        if (params != null && params.hasKey("customerAlertMessage")) {
            message = params.getString("customerAlertMessage");
        }
        // Same flow with an extra argument 1 and a listener that has a fourth outcome,
        // onWithinTimeRestrict.
        LocationPermissionHandlerImpl.getInstance().handleLocationPermissionWithTimeRestrict(
                activity, true, 1,
                new ILocationPermissionHandler.OnHandleLocationPermissionWithTimeRestrictListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            result.putString("granted", "1");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(callbackId), result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onWithinTimeRestrict() {
                        try {
                            // Code 2 here means within the time restriction, so handled moves to
                            // 3; a caller must read codes per method rather than share one table
                            // with checkLocationPermission.
                            result.putString("granted", "2");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(callbackId, "withinTimeRestrict"), result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            result.putString("granted", "3");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(callbackId, "handled"), result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            result.putString("granted", "0");
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(callbackId, "cancel"), result);
                        } catch (Exception e) {
                        }
                    }

                }, message);
    }

    @SuppressWarnings("unused")
    @CRNPluginMethod("checkLocationAccuracy")
    public void checkLocationAccuracy(final Activity activity,
                                      final String callbackId,
                                      ReadableMap params, final Callback callback) {
        final WritableMap result = new WritableNativeMap();
        String message = "";
        if (params != null && params.hasKey("customerAlertMessage")) {
            message = params.getString("customerAlertMessage");
        }
        // Low-precision handling: noNeedOpenWifi maps to 1, onHandled to 2 and onCanceled to 0.
        LocationPermissionHandlerImpl.getInstance().handleLowPrecision(
                activity, new ILocationPermissionHandler.OnHandleLowPrecisionListener() {
                    @Override
                    public void noNeedOpenWifi() {
                        try {
                            result.putString("granted", "1");
                            // Passes null where the other methods pass a success or failed map;
                            // the outcome is carried only in the granted code of result.
                            CRNPluginManager.gotoCallback(callback, null, result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            result.putString("granted", "2");
                            CRNPluginManager.gotoCallback(callback, null, result);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            result.putString("granted", "0");
                            CRNPluginManager.gotoCallback(callback, null, result);
                        } catch (Exception e) {
                        }
                    }
                }, message);
    }

    @SuppressWarnings("unused")
    @CRNPluginMethod("showSwitchCityDialogIfNeeded")
    public void showSwitchCityDialogIfNeeded(final Activity activity,
                                             final String callbackId,
                                             ReadableMap params, final Callback callback) {

    }
}
