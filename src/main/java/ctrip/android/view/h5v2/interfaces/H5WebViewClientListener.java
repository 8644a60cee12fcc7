/*
 * WebViewClient callbacks are repeated here as overridable no-ops, plus two container-level hooks,
 * onWebViewPageFinished and showLoadFailViewWithCode, that take no WebView argument; subclasses
 * override only the events they care about.
 */
package ctrip.android.view.h5v2.interfaces;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Hooks of the H5 container's WebViewClient. Each one does nothing by default; a false or null
 * result leaves the container's own handling in place.
 */
public abstract class H5WebViewClientListener {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onPageCommitVisible(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    /**
     * The default returns false and never calls proceed or cancel on the SslErrorHandler, so the
     * decision stays with whatever invoked this hook.
     */
    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * A null response means no substitute content is supplied for the request.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onWebViewPageFinished() {
    }

    public void showLoadFailViewWithCode(int errorCode) {
    }
}
