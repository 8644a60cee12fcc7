/*
 * Mirrors WebViewClient callbacks, but shouldOverrideUrlLoading returns nothing here, so it only
 * reports a request. The SslErrorHandler passed on lets the receiver proceed with or cancel the
 * load.
 */
package ctrip.android.map.google;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/** Page events of the web page that shows the Google map. */
public interface OnGPageLoadListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
