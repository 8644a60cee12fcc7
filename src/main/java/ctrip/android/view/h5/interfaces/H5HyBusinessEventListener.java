/*
 * Exposes the plugin's pending command so that a caller can pass that same command to
 * startScanQRCode.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * The Hy business plugin of a page: resumes a scan once the camera permission is granted.
 */
public interface H5HyBusinessEventListener {
    H5URLCommand getUrlCommand();

    void startScanQRCode(H5URLCommand urlCommand);
}
