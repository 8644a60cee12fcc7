/*
 * Exposes a send method to page scripts in a WebView and forwards each message to React Native as
 * a topChange event tagged with the WebView's view id.
 */
package ctrip.android.reactnative.views.autoHeightWebview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * WebView Javascript 交互桥接类
 */
class JavascriptBridge {
    private WebView webView;

    public JavascriptBridge(WebView webView){
        this.webView = webView;
    }

    /*
     * 发送消息
     */
    @JavascriptInterface
    public void send(String message) {
        WritableMap event = Arguments.createMap();
        event.putString("message", message);
        // The cast assumes the WebView was created with a ReactContext; any other context throws
        // ClassCastException here.
        ReactContext reactContext = (ReactContext)webView.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                webView.getId(),
                "topChange",
                event);
    }
}
