/*
 * The host reads the pending command through getUrlCommand and hands it back to startScanQRCode.
 */
package ctrip.android.view.h5v2.plugin.interfaces.hy;

import ctrip.android.view.h5v2.plugin.H5URLCommand;

/**
 * The Hy business plugin of a page: resumes a scan once the camera permission is granted.
 */
public interface H5HyBusinessEventListener {
    H5URLCommand getUrlCommand();

    void startScanQRCode(H5URLCommand urlCommand);
}
