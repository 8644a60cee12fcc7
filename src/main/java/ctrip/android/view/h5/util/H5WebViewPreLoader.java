/*
 * Loads a URL ahead of time in a single H5WebView owned by a lazily created singleton. getInstance
 * builds the instance with the application context, and the constructor creates and initializes
 * the view. preLoadURL loads the URL, first recreating the view if an earlier load has already
 * destroyed it. The event listener tears the view down once the page finishes or reports an error,
 * so each view serves one load.
 */
package ctrip.android.view.h5.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

/**
 * H5预加载类，用于实现WebView预加载功能
 */
public class H5WebViewPreLoader {

    /**
     * Volatile so that the double-checked test in getInstance never sees a partly built instance
     * published by another thread.
     */
    private static volatile H5WebViewPreLoader mInstance = null;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to init.
     */
    private H5WebView.IWebViewEventListener mwebViewEventListener = new H5WebView.IWebViewEventListener() {
        @Override
        public boolean handleReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
            // SSL errors are handed to the business config with false as the second argument, and
            // its answer is returned unchanged.
            return HybridConfig.getHybridBusinessConfig().handleWebViewSSLError(handler, false);
        }

        @Override
        public void onPageFinished(WebView webview, String sUrl, boolean canGoBack, boolean canGoForward) {
            LogUtil.d("AA", "preloader webview onPageFinished");
            // A finished page ends the preload, and the view is released right away.
            destroyPreLoader();
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap icon) {
            LogUtil.d("AA", "preloader webview onPageStarted url = " + url);
        }

        @Override
        public boolean overrideUrlLoading(WebView webview, String url) {
            return false;
        }

        @Override
        public void receivedError(WebView webview, int errorCode, String description, String failingUrl) {
            LogUtil.d("AA", "preloader webview receivedError");
            destroyPreLoader();
        }

        @Override
        public void updateVisitedHistory(WebView webview, String url, boolean isReload) {

        }

        @Override
        public void writeLog(String pLog) {

        }
    };

    private H5WebView mWebView;

    private H5WebViewPreLoader(Context context) {
        initWebView(context);
    }

    /**
     * 销毁WebView
     */
    private void destroyPreLoader() {
        if (null != mWebView) {
            LogUtil.d("AA", "destroyPreLoader");
            mWebView.destroyWebViewPlugin();
            // Clearing the field makes the next preLoadURL build and init a fresh view instead of
            // reusing a destroyed one.
            mWebView = null;
        }
    }

    /**
     * 获取单例
     */
    public static H5WebViewPreLoader getInstance() {
        if (null == mInstance) {
            synchronized (H5WebViewPreLoader.class) {
                if (null == mInstance) {
                    mInstance = new H5WebViewPreLoader(FoundationContextHolder.getContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化WebView
     */
    private void initWebView(Context context) {
        if (null == mWebView) {
            mWebView = new H5WebView(context);
        }
        mWebView.init(mwebViewEventListener);
    }

    /**
     * 预加载WebView
     */
    public void preLoadURL(String urlString) {
        if (null == mWebView) {
            initWebView(FoundationContextHolder.getContext());
        }
        mWebView.loadUrl(urlString);
    }
}
