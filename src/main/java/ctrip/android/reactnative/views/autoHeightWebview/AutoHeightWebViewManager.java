/*
 * Creates web views with JavaScript enabled for React Native. After every finished page load, a
 * view runs any injected script and then sends the page's scroll height through the JavaScript
 * interface registered as __REACT_WEB_VIEW_BRIDGE. The injected script travels from its prop
 * setter to onPageFinished in the view's tag, so the tag is reserved for it. Content comes from
 * the source prop as either inline HTML or a URL.
 */
package ctrip.android.reactnative.views.autoHeightWebview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Manager for "RCTAutoHeightWebView": a web view whose page talks to JS through
 * window.__REACT_WEB_VIEW_BRIDGE.send(message) (a topChange event); when a page has loaded it sends
 * its height that way, and runs the injectedJavaScript JS sets.
 */
public class AutoHeightWebViewManager extends SimpleViewManager<WebView> {
    private static final String BRIDGE_NAME = "__REACT_WEB_VIEW_BRIDGE";
    /**
     * Runs inside the page. It measures document.body.scrollHeight in CSS pixels and sends it as a
     * JSON string such as {"height":840}.
     */
    private static final String SEND_HEIGHT = "window." + BRIDGE_NAME + ".send(JSON.stringify({height: document.body.scrollHeight}));";

    @Override
    public String getName() {
        return "RCTAutoHeightWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        final WebView webView = new WebView(reactContext);
        // Without JavaScript enabled, neither the injected script nor SEND_HEIGHT could run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptBridge(webView), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Object injected = view.getTag();
                // The injected script runs first, joined to SEND_HEIGHT by a semicolon in one
                // evaluation: tag "a()" gives "a();window.__REACT_WEB_VIEW_BRIDGE.send(...)". With
                // no string tag, only the height is sent.
                view.evaluateJavascript((injected instanceof String ? injected + ";" : "") + SEND_HEIGHT, null);
            }
        });
        return webView;
    }

    /**
     * source: {html, baseUrl} for inline HTML, or {uri} for a page to load.
     */
    @ReactProp(name = "source")
    public void setSource(WebView view, ReadableMap source) {
        if (source == null) {
            return;
        }
        if (source.hasKey("html")) {
            String baseUrl = source.hasKey("baseUrl") ? source.getString("baseUrl") : null;
            // html wins when both html and uri are present, and a missing baseUrl loads with a
            // null base.
            view.loadDataWithBaseURL(baseUrl, source.getString("html"), "text/html", "UTF-8", null);
        } else if (source.hasKey("uri")) {
            view.loadUrl(source.getString("uri"));
        }
    }

    @ReactProp(name = "injectedJavaScript")
    public void setInjectedJavaScript(WebView view, String script) {
        // The script is only stored here. It takes effect on the next finished page load, not on a
        // page that has already loaded.
        view.setTag(script);
    }
}
