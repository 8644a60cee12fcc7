/*
 * A hook run before locating: an implementation asks for the permission, then reports through the
 * listener's granted or denied method.
 */
package ctrip.android.location;

import android.content.Context;

/**
 * Asks for the location permission before a request starts, and tells the result.
 */
public interface ILocationPermissionHandler {

    interface OnLocationPermissionHandleResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    void handlePermission(Context context, OnLocationPermissionHandleResultListener listener);
}
