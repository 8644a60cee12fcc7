/*
 * Chrome-client hooks with do-nothing defaults, so a subclass overrides only the ones it needs and
 * inherits empty or false behaviour for the rest.
 */
package ctrip.android.view.h5v2.interfaces;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Hooks of the H5 page's WebChromeClient that the business config may supply. A false result
 * means the page did not handle the message.
 */
public abstract class H5FragmentWebChromeClientListener {

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * The default leaves the JsResult untouched; it is neither confirmed nor cancelled here.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void showLoadFailViewWithCode(int errorCode) {
    }
}
