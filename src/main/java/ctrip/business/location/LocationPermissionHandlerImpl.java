/*
 * Decides whether location work may go ahead, and guides the user to grant the location permission
 * or turn on location services when it may not. A process-wide singleton shows one guide dialog at
 * a time and routes its answers to callers' listeners. initPreLocationHandler installs a hook into
 * CTLocationManager that holds each location request's chain until the permission question is
 * settled. While a guide dialog is pending, further chains queue in a shared list, and all of them
 * proceed together once it resolves. In privacy-restricted mode, guide dialogs either wait for a
 * privacy dialog first or cancel at once.
 */
package ctrip.business.location;

import android.Manifest;
import android.app.Activity;
import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationManager.PreLocationHandler;
import ctrip.android.location.CTLocationManager.PreLocationHandlerChain;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationPermissionHandlerImpl implements ILocationPermissionHandler {
    /**
     * 1000*60*60*24 = 86,400,000 ms per day; times 2l gives 172,800,000 ms, two days, as a long.
     */
    private static final long RESTRICT_TIME = 1000*60*60*24*2l;
    private static final int NO_TIME_RESTRICT = 0;
    /**
     * Passed as hasTimeRestrict; showGuideDialog compares only against this value, so any other
     * int counts as having no restriction.
     */
    private static final int HAS_TIME_RESTRICT = 1;
    private static final String WIFI = "WIFI";
    private static final String LOCATION_COARSE_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LocationPermissionHandlerImpl handler = null;
    /**
     * Read and written only inside the Runnable posted to the UI thread in innerShowDialog, so
     * replacing it needs no locking.
     */
    private LocationPermissionGuideDialog mCurrentLocationPermissionGuideDialog;
    /**
     * Static and shared by all callers. It is set true when the pre-location hook asks for a guide
     * dialog and set false in that dialog's callbacks. While it is true, new chains are queued
     * instead of opening a second dialog.
     */
    static boolean isLocationGuideDialogShowing;



    private LocationPermissionHandlerImpl() {

    }

    /**
     * Checks the coarse permission, unlike the other checks here, which test the fine permission.
     */
    private boolean checkLocationPermissionAndServiceAvailable(Activity activity) {
        //GPS服务可用，且权限被允许
        return PermissionChecker.checkSelfPermission(activity,
                LOCATION_COARSE_PERMISSION) == PermissionChecker.PERMISSION_GRANTED
                &&
                CTLocationUtil.isLocationServiceAvailable();
    }

    private boolean checkWifiState() {
        String type = NetworkStateUtil.getNetworkTypeInfo();
        return StringUtil.equals(type, WIFI);
    }
    /**
     * Works against FoundationContextHolder's current activity. If fine location was asked for
     * before and is still denied, or location services are off, it opens a settings screen and
     * runs resultRunnable right after startActivity returns, before the user comes back. Otherwise
     * it requests coarse and fine together and runs resultRunnable from both the result and the
     * error callback. In every branch the caller's continuation runs exactly once.
     */
    private void doLocationPermissionCheck(final Activity activity, final Runnable resultRunnable) {

        if (CTPermissionHelper.permissionHasBeenRequested(
                Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionChecker.checkSelfPermission(
                FoundationContextHolder.getCurrentActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED) {
            goToAppSetting(FoundationContextHolder.getCurrentActivity());
            resultRunnable.run();
        } else {
            if (!CTLocationUtil.isLocationServiceAvailable()) {
                goToAppSetting(FoundationContextHolder.getCurrentActivity());
                resultRunnable.run();
            } else {
                CTPermissionHelper.requestPermissions(FoundationContextHolder.getCurrentActivity(), new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, false,
                        new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] s, CTPermissionHelper.PermissionResult[] permissionResults) {
                        try {
                            // Only the first result, for the coarse permission, is logged. The try
                            // block keeps a logging failure from skipping resultRunnable.
                            if (null != permissionResults && permissionResults.length > 0) {
                                Map<String, String> map = new HashMap<>();
                                map.put("result", "" + permissionResults[0].grantResult);
                                UBTLogUtil.logDevTrace("o_permission_guide_dialog_permission", map);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        resultRunnable.run();
                    }

                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        resultRunnable.run();
                    }
                });
            }
        }
    }
    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second read inside the lock stops two threads from each creating one.
     */
    public static LocationPermissionHandlerImpl getInstance() {
        if (null == handler) {
            synchronized (LocationPermissionHandlerImpl.class) {
                if (null == handler) {
                    handler = new LocationPermissionHandlerImpl();
                }
            }
        }

        return handler;
    }

    /**
     * Logs the current service and permission state, then chooses a screen. If location services
     * are off, it opens the system location settings. Otherwise it opens this app's details page
     * through a "package:" URI. Example: services on and fine location denied gives the app
     * details page. Any exception, such as no activity handling the intent, is logged and
     * swallowed.
     */
    private static void goToAppSetting(Activity activity) {
        try {
            Map<String, String> map = new HashMap<>();
            boolean locationServiceAvailable = CTLocationUtil.isLocationServiceAvailable();
            boolean permissionRequest = CTPermissionHelper.permissionHasBeenRequested(
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int locationPermission = PermissionChecker.checkSelfPermission(FoundationContextHolder.getCurrentActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            map.put("locationServiceAvailable", "" + locationServiceAvailable);
            map.put("hasRequestPermission", "" + permissionRequest);
            map.put("locationPermissionResult", "" + locationPermission);
            UBTLogUtil.logDevTrace("o_permission_guide_dialog_setting", map);
            if (!locationServiceAvailable) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            }
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        } catch (Exception e) {
            LogUtil.e("error when go to app setting", e);
        }
    }

    private void goToWifiSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Installs an anonymous PreLocationHandler that keeps its own queue of waiting chains.
     * CTLocationManager calls beforeLocation before a location request, and the request goes on
     * only when that chain's proceed() is called.
     */
    public static void initPreLocationHandler() {
        CTLocationManager.getInstance().setPreLocationHandler(new PreLocationHandler() {
            List<PreLocationHandlerChain> preLocationHandlerChains = new ArrayList<>();

            // Proceeds the given chain, then every chain queued while a dialog was pending, then
            // empties the queue. If any proceed throws, the error is logged, and the chains not
            // yet reached stay in the list until the next successful run.
            private void doChainProcess(PreLocationHandlerChain chain) {
                try {
                    chain.proceed();
                    for (PreLocationHandlerChain preLocationHandlerChain : preLocationHandlerChains) {
                        preLocationHandlerChain.proceed();
                    }
                    preLocationHandlerChains.clear();
                } catch (Exception e) {
                    LogUtil.eWithUBT("error when doChainProcess", e);
                }
            }

            private void innerHandleDialog(
                    final PreLocationHandlerChain chain,
                    String alertMsg,
                    final CTLocationType locationType,
                    boolean locationTypeIsValid
            ) {
                // Fine permission granted and services on means there is nothing to ask, so the
                // chain and any queued ones proceed at once.
                if (PermissionChecker.checkSelfPermission(
                        FoundationContextHolder.getCurrentActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PermissionChecker.PERMISSION_GRANTED && CTLocationUtil.isLocationServiceAvailable()) {
                    doChainProcess(chain);
                } else {
                    // Another guide dialog is pending; this chain waits and proceeds together with
                    // that dialog's chain.
                    if (isLocationGuideDialogShowing) {
                        preLocationHandlerChains.add(chain);
                    } else if (locationType == CTLocationType.Manual && locationTypeIsValid) {
                        // Set before the dialog is asked for, so a callback that runs at once
                        // clears it rather than being overwritten.
                        isLocationGuideDialogShowing = true;
                        // Only manual, valid requests get a dialog. In privacy-restricted mode,
                        // showGuideDialog with HAS_TIME_RESTRICT calls onCanceled synchronously,
                        // which clears the flag and proceeds the chain.
                        LocationPermissionHandlerImpl.getInstance().showGuideDialog(
                                FoundationContextHolder.getCurrentActivity(),
                                AlertType.TYPE_NO_LOCATION_PERMISSION,
                                new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
                                    @Override
                                    public void onHandled() {
                                        isLocationGuideDialogShowing = false;
                                        // Clears the flag before the permission flow, so requests
                                        // arriving during the system prompt or settings visit open
                                        // a new dialog instead of queuing.
                                        LocationPermissionHandlerImpl.getInstance().doLocationPermissionCheck(
                                                FoundationContextHolder.getCurrentActivity(),
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        doChainProcess(chain);
                                                    }
                                                }
                                        );
                                    }
                                    @Override
                                    public void onCanceled() {
                                        isLocationGuideDialogShowing = false;
                                        doChainProcess(chain);
                                    }
                                }, alertMsg, HAS_TIME_RESTRICT, "CTLocationManager");
                    } else {
                        // Automatic or invalid requests without permission are not prompted; they
                        // proceed and the location layer deals with the missing permission.
                        doChainProcess(chain);
                    }
                }
            }

            @Override
            public void beforeLocation(final PreLocationHandlerChain chain, final  String alertMsg,
                                       final CTLocationType locationType, final boolean locationTypeIsValid) {
                try {
                    // In privacy-restricted mode, a manual, valid request first shows the privacy
                    // dialog. Agreeing continues to the permission check, and declining lets the
                    // chain proceed without prompting.
                    if (FoundationLibConfig.getBaseInfoProvider() != null &&
                            FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() &&
                            CTLocationType.Manual == locationType &&
                            locationTypeIsValid) {
                        FoundationLibConfig.getBaseInfoProvider().showPrivacyDialog(new FoundationLibConfig.PrivacyDialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                innerHandleDialog(chain, alertMsg, locationType, locationTypeIsValid);
                            }

                            @Override
                            public void onNegativeClick() {
                                doChainProcess(chain);
                            }
                        });
                    } else {
                        innerHandleDialog(chain, alertMsg, locationType, locationTypeIsValid);
                    }
                } catch (Exception e) {
                    // Any failure while deciding still proceeds the chain, so a location request
                    // is not left waiting forever.
                    doChainProcess(chain);
                }
            }
        });
    }

    /**
     * Picks the icon, title and default message for the alert type. For example,
     * TYPE_NO_WIFI_LOW_PRECISION swaps to the wifi icon. A non-empty alertMsg replaces the default
     * message. The given activity supplies only resources and the UI thread; the dialog itself is
     * attached to FoundationContextHolder's current activity.
     */
    private void innerShowDialog(final Activity activity, AlertType type,
                                 LocationPermissionGuideDialog.OnGuideDialogHandleListener listener,
                                 String alertMsg, final int hasTimeRestrict, final String from) {
        int imgResId = R.drawable.location_services;
        String alertTitle = "";
        String alertMessage = "";
        switch (type) {
            case TYPE_NO_LOCATION_PERMISSION:
                alertTitle = activity.getResources().getString(R.string.no_location_alert_title_no_permission);
                alertMessage = activity.getResources().getString(R.string.no_location_with_wifi_alert_message_no_permission);
                break;
            case TYPE_NO_LOCATION_NO_WIFI:
                alertTitle = activity.getResources().getString(R.string.no_location_alert_title);
                alertMessage = activity.getResources().getString(R.string.no_location_no_wifi_alert_message);
                break;
            case TYPE_NO_LOCATION_WITH_WIFI:
                alertTitle = activity.getResources().getString(R.string.no_location_alert_title);
                alertMessage = activity.getResources().getString(R.string.no_location_with_wifi_alert_message);
                break;
            case TYPE_NO_WIFI_LOW_PRECISION:
                imgResId = R.drawable.location_wifi;
                alertTitle = activity.getResources().getString(R.string.no_wifi_with_low_location_precision_alert_title);
                alertMessage = activity.getResources().getString(R.string.no_wifi_with_low_location_precision_alert_message);
                break;
            default:
                return;
        }
        final int finalImgResId = imgResId;
        final String finalAlertTitle = alertTitle;
        final String finalAlertMessage = !TextUtils.isEmpty(alertMsg) ? alertMsg : alertMessage;
        final AlertType finalType = type;
        final LocationPermissionGuideDialog.OnGuideDialogHandleListener finalListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any earlier guide dialog first, so at most one is tracked. It is
                // dismissed only if its owning activity is still alive, because dismissing a
                // dialog whose window belongs to a finishing or destroyed activity can fail. The
                // reference is dropped either way.
                if (null != mCurrentLocationPermissionGuideDialog) {
                    if (mCurrentLocationPermissionGuideDialog.isShowing()) {
                        // A dialog built with a theme wraps its activity in a ContextWrapper, so
                        // the base context is unwrapped to reach the activity.
                        Context context = ((ContextWrapper) mCurrentLocationPermissionGuideDialog.getContext()).getBaseContext();
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                mCurrentLocationPermissionGuideDialog.dismiss();
                            }
                        } else {
                            mCurrentLocationPermissionGuideDialog.dismiss();
                        }
                    }
                    mCurrentLocationPermissionGuideDialog = null;
                }
                Activity activity = FoundationContextHolder.getCurrentActivity();
                // With no live activity there is nowhere to show the dialog, so the listener is
                // canceled. For the pre-location hook, this clears isLocationGuideDialogShowing
                // and proceeds the chain.
                if (null != activity && !activity.isDestroyed()) {
                    final LocationPermissionGuideDialog dialog = new LocationPermissionGuideDialog.Builder(activity).setAlertIcon(finalImgResId)
                            .setAlertTitle(finalAlertTitle)
                            .setAlertMessage(finalAlertMessage)
                            .setOnHandleListener(finalListener)
                            .create();
                    dialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("type", finalType.name());
                    map.put("hasTimeRestrict", "" + hasTimeRestrict);
                    map.put("from", from);
                    UBTLogUtil.logDevTrace("o_permission_guide_dialog_show", map);
                    // Stored after show() so the next call can replace this dialog.
                    mCurrentLocationPermissionGuideDialog = dialog;
                } else {
                    if (null != finalListener) {
                        finalListener.onCanceled();
                    }
                }
            }
        });
    }
    // 定位 展示地理位置打开弹窗
    private void showOpenLocationSettingAlert(final Activity activity, final OnHandleLocationPermissionListener handleLocationPermissionListener,
                                              String alertMsg, final int hasTimeRestrict) {
        final LocationPermissionGuideDialog.OnGuideDialogHandleListener dialogListener = new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
            @Override
            public void onHandled() {
                // The no-op Runnable means the outcome of the permission request is not waited
                // for; the caller's onHandled fires as soon as the flow has started.
                doLocationPermissionCheck(activity, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                if (handleLocationPermissionListener != null) {
                    handleLocationPermissionListener.onHandled();
                }
            }

            @Override
            public void onCanceled() {
                if (handleLocationPermissionListener != null) {
                    handleLocationPermissionListener.onCanceled();
                }
            }
        };

        // The dialog wording depends on whether the active network type reports "WIFI".
        if (checkWifiState()) {
            showGuideDialog(activity, AlertType.TYPE_NO_LOCATION_WITH_WIFI, dialogListener, alertMsg, hasTimeRestrict, "showDialog");
        } else {
            showGuideDialog(activity, AlertType.TYPE_NO_LOCATION_NO_WIFI, dialogListener, alertMsg, hasTimeRestrict, "showDialog");
        }

    }

    @Override
    public void handleLocationPermission(Activity activity, boolean showAlertDialog, OnHandleLocationPermissionListener handleLocationPermissionListener) {
        // Delegates with an empty message, so the type's default text from innerShowDialog is
        // used.
        handleLocationPermission(activity, showAlertDialog, handleLocationPermissionListener, "");
    }

    @Override
    public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showAlertDialog,
                                                          int hasTimeRestrict, OnHandleLocationPermissionWithTimeRestrictListener listener) {
        handleLocationPermissionWithTimeRestrict(activity, showAlertDialog, hasTimeRestrict, listener, "");
    }

    @Override
    public void handleLowPrecision(Activity activity, OnHandleLowPrecisionListener handleLowPrecisionListener) {
        handleLowPrecision(activity, handleLowPrecisionListener, "");
    }

    /**
     * Defaults: no custom message, HAS_TIME_RESTRICT, and "showDialog" as the logged source. In
     * privacy-restricted mode, this makes the listener cancel without any dialog.
     */
    public void showGuideDialog(final Activity activity, AlertType type, final LocationPermissionGuideDialog.OnGuideDialogHandleListener listener) {
        showGuideDialog(activity, type, listener, "", HAS_TIME_RESTRICT, "showDialog");
    }

    public enum AlertType {
        TYPE_NO_LOCATION_NO_WIFI,                //无wifi+定位服务不可用
        TYPE_NO_LOCATION_WITH_WIFI,              //有wifi+定位服务不可用
        TYPE_NO_WIFI_LOW_PRECISION,              //无wifi+定位精度为low
        TYPE_NO_LOCATION_PERMISSION              //无定位权限
    }

    /**
     * Null activity returns with no callback; after that the current activity from
     * FoundationContextHolder is used, not the argument. The listener gets onPermissionGranted
     * when fine permission and services are already on. Otherwise, once the dialog resolves, it
     * gets exactly one of onPermissionGranted, onHandled or onCanceled. showAlertDialog does not
     * change the flow.
     */
    public void handleLocationPermission(final Activity activity, boolean showAlertDialog,
                                         final OnHandleLocationPermissionListener handleLocationPermissionListener,
                                         String alertMsg) {
        if (null == activity)
            return;
        final boolean checkLocationPermissionAndServiceAvailable
                = PermissionChecker.checkSelfPermission(FoundationContextHolder.getCurrentActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED && CTLocationUtil.isLocationServiceAvailable();
        if (checkLocationPermissionAndServiceAvailable) {
            if (null != handleLocationPermissionListener) {
                handleLocationPermissionListener.onPermissionGranted();
            }
        } else {
            LocationPermissionHandlerImpl.getInstance().showGuideDialog(
                    FoundationContextHolder.getCurrentActivity(),
                    AlertType.TYPE_NO_LOCATION_PERMISSION,
                    new LocationPermissionGuideDialog.OnGuideDialogHandleListener() {
                        @Override
                        public void onHandled() {
                            LocationPermissionHandlerImpl.getInstance().doLocationPermissionCheck(
                                    FoundationContextHolder.getCurrentActivity(),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Re-checks after the permission flow. When settings
                                            // were opened, this runs right after startActivity
                                            // returns, so the state is usually the same as before
                                            // and onHandled is reported.
                                            if (PermissionChecker.checkSelfPermission(
                                                    FoundationContextHolder.getCurrentActivity(),
                                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                                    == PermissionChecker.PERMISSION_GRANTED && CTLocationUtil.isLocationServiceAvailable()) {
                                                if (null != handleLocationPermissionListener) {
                                                    handleLocationPermissionListener.onPermissionGranted();
                                                }
                                            } else {
                                                if (handleLocationPermissionListener != null) {
                                                    handleLocationPermissionListener.onHandled();
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                        @Override
                        public void onCanceled() {
                            if (handleLocationPermissionListener != null) {
                                handleLocationPermissionListener.onCanceled();
                            }
                        }
                    }, alertMsg, HAS_TIME_RESTRICT, "CTLocationManager");
        }
    }

    /**
     * A null activity returns with no callback; otherwise onPermissionGranted is reported without
     * checking the permission or service state.
     */
    public void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showAlertDialog,
                                                          int hasTimeRestrict, OnHandleLocationPermissionWithTimeRestrictListener listener, String alertMsg) {
        if(null==activity)return;

        if (null != listener) {
            listener.onPermissionGranted();
        }
    }

    /**
     * A null activity returns with no callback; otherwise noNeedOpenWifi is reported without
     * checking network or precision.
     */
    public void handleLowPrecision(Activity activity, final OnHandleLowPrecisionListener handleLowPrecisionListener, String alertMsg) {
        if (null == activity) {
            return;
        }
        if (handleLowPrecisionListener != null) {
            handleLowPrecisionListener.noNeedOpenWifi();
        }
    }

    public void showGuideDialog(final Activity activity, AlertType type, final LocationPermissionGuideDialog.OnGuideDialogHandleListener listener, String alertMsg) {
        showGuideDialog(activity, type, listener, alertMsg, HAS_TIME_RESTRICT, "showDialog");
    }

    /**
     * Outside privacy-restricted mode, or when no provider is configured, the dialog is shown
     * directly. In restricted mode with HAS_TIME_RESTRICT, nothing is shown and the listener is
     * canceled synchronously, before this method returns. In restricted mode with any other value,
     * the privacy dialog comes first: agreeing shows the guide dialog, and declining cancels.
     */
    public void showGuideDialog(final Activity activity, final AlertType type,
                                 final LocationPermissionGuideDialog.OnGuideDialogHandleListener listener, String alertMsg,
                                 final int hasTimeRestrict,final String from) {

        if (FoundationLibConfig.getBaseInfoProvider() == null ||
                !FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
            innerShowDialog(activity, type, listener, alertMsg, hasTimeRestrict, from);
        } else {
            //无定位时间限制，打开定位
            if (hasTimeRestrict != HAS_TIME_RESTRICT) {
                FoundationLibConfig.getBaseInfoProvider().showPrivacyDialog(new FoundationLibConfig.PrivacyDialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        innerShowDialog(activity, type, listener, alertMsg, hasTimeRestrict, from);
                    }
                    @Override
                    public void onNegativeClick() {
                        if (null != listener) {
                            listener.onCanceled();
                        }
                    }
                });
            } else {
                if (null != listener) {
                    listener.onCanceled();
                }
            }
        }
    }
}
