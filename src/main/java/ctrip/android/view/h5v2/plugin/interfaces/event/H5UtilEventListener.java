/*
 * The host reads the pending command and passes it back to one of three resume calls; only the
 * liveness call also receives whether permission was granted.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

import ctrip.android.view.h5v2.plugin.H5URLCommand;

/**
 * The util plugin of a page: resumes scan, liveness and phone calls once their permission is granted.
 */
public interface H5UtilEventListener {
    H5URLCommand getUrlCommand();

    void startScanQRCode(H5URLCommand urlCommand);

    void startLiveNessFromCallback(H5URLCommand urlCommand, boolean granted);

    void callPhoneAfterPermission(H5URLCommand urlCommand);
}
