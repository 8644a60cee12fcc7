/*
 * Exposes the plugin's pending command so that a caller can hand that same command back to
 * startLocate.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * The Hy geolocation plugin of a page: resumes a locate call once the location permission is granted.
 */
public interface H5HyGeoLocationEventListener {
    H5URLCommand getUrlCommand();

    void startLocate(H5URLCommand urlCommand);
}
