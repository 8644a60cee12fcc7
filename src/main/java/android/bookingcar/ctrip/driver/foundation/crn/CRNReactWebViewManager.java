/*
 * Registers a React Native view manager under the name "RCTWebView". It hands out a platform
 * WebView with JavaScript turned on and a default WebViewClient. The source prop is applied again
 * each time JS sets it.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The web view that CRN pages place ("RCTWebView"): it loads the source JS gives, a uri or an html
 * string, inside the page.
 */
public class CRNReactWebViewManager extends SimpleViewManager<WebView> {

    @Override
    public String getName() {
        return "RCTWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = new WebView(reactContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing links to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @ReactProp(name = "source")
    public void setSource(WebView view, ReadableMap source) {
        if (source == null) {
            return;
        }
        // A uri wins when both keys are present. html is loaded as UTF-8 with an optional baseUrl.
        // A map with neither key, like a null one, leaves the view as it was.
        if (source.hasKey("uri")) {
            view.loadUrl(source.getString("uri"));
        } else if (source.hasKey("html")) {
            view.loadDataWithBaseURL(source.hasKey("baseUrl") ? source.getString("baseUrl") : null,
                    source.getString("html"), "text/html", "UTF-8", null);
        }
    }
}
