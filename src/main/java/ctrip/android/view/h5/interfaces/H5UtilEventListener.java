/*
 * Gives callers the util plugin's pending command so they can resume its scan, liveness or
 * phone-call work with it. asyncExecuteJS reports a script's result through the listener it is
 * given.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.view.H5WebView;

/**
 * The util plugin of a page: runs script in the page for its WebView and resumes scan, liveness and
 * phone calls once their permission is granted.
 */
public interface H5UtilEventListener {
    H5URLCommand getUrlCommand();

    void asyncExecuteJS(String js, H5WebView.JavaScriptExecuteResultListener listener);

    void startScanQRCode(H5URLCommand urlCommand);

    /**
     * Takes the permission outcome as a flag, so this is the one resume method that can also be
     * told of a refusal.
     */
    void startLiveNessFromCallback(H5URLCommand urlCommand, boolean granted);

    void callPhoneAfterPermission(H5URLCommand urlCommand);
}
