/*
 * Declares callbacks for handling location permission from an Activity. One variant takes a
 * restriction in minutes and adds an extra callback. A separate listener covers low-precision
 * handling, including a case where no Wi-Fi opening is needed.
 */
package ctrip.business.location;

import android.app.Activity;

public interface ILocationPermissionHandler {

    interface OnHandleLocationPermissionListener {
        void onCanceled();
        void onHandled();
        void onPermissionGranted();
    }

    interface OnHandleLowPrecisionListener {
        void noNeedOpenWifi();
        void onCanceled();
        void onHandled();
    }

    /**
     * Extends the base listener, so implementers must also provide onCanceled, onHandled and
     * onPermissionGranted.
     */
    interface OnHandleLocationPermissionWithTimeRestrictListener extends OnHandleLocationPermissionListener {
        void onWithinTimeRestrict();
    }

    /**
     * Handle location permission action
     *
     * @param activity
     * @param autoShowDialog
     * @param listener
     */
    void handleLocationPermission(Activity activity, boolean autoShowDialog, OnHandleLocationPermissionListener listener);

    void handleLocationPermissionWithTimeRestrict(Activity activity, boolean autoShowDialog, int restrictMins, OnHandleLocationPermissionWithTimeRestrictListener listener);

    void handleLowPrecision(Activity activity, OnHandleLowPrecisionListener listener);

}
