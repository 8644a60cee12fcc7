/*
 * A host-supplied permission module; intervalDays sets how many days must pass before it asks
 * again.
 */
package ctrip.business.basecomponent.module;

import android.app.Activity;

/** Asks for the location permission, at most once in the given interval. */
public interface ILocationPermissionModule {
    /**
     * The listener hears only of a grant; there is no callback for a denial.
     */
    interface OnHandleLocationPermissionWithTimeRestrictListener {
        void onPermissionGranted();
    }

    void handleLocationPermissionWithTimeRestrict(Activity activity, boolean needNowPermissonState, int intervalDays,
                                                  OnHandleLocationPermissionWithTimeRestrictListener listener);
}
