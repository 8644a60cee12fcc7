/*
 * Mirrors the Hy geolocation listener: getUrlCommand yields the pending command, and startLocate
 * takes it back.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * The locate plugin of a page: resumes a locate call once the location permission is granted.
 */
public interface H5LocateEventListener {
    H5URLCommand getUrlCommand();

    void startLocate(H5URLCommand urlCommand);
}
