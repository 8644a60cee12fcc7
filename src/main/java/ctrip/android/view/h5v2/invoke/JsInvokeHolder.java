/*
 * Wraps one WebView to run JavaScript and send tagged callbacks to the page. callBackToH5 builds a
 * map with tagname, param and error_code, and encodes it via
 * H5JsManager.getBridgeCallbackJSString. It then mirrors a readable copy to the debug console and
 * hands the script to asyncExcuteJS, which evaluates it on the UI thread.
 */
package ctrip.android.view.h5v2.invoke;

import android.annotation.TargetApi;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsInvokeHolder {


    private WebView webView;

    public JsInvokeHolder(WebView webView) {
        this.webView = webView;
    }

    /**
     * Always posts to the UI thread, since WebView calls must run there, and evaluateJavascript
     * needs API 19. The listener receives the JSON-encoded result; if webView is null, nothing
     * runs and the listener is never called.
     */
    public void asyncExcuteJS(final String expression, final JavaScriptExecuteResultListener resultListener) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @TargetApi(19)
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(expression, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (resultListener != null) {
                                resultListener.onResult(value);
                            }
                        }
                    });
                }
            }
        });
    }

    public void callBackToH5(String key, JSONObject value) {
        callBackToH5(key, null, value);
    }

    /**
     * Callers whose value is statically a JSONObject bind to the overload above; both forward with
     * no error code.
     */
    public void callBackToH5(String key, Object value) {
        callBackToH5(key, null, value);
    }

    public void callBackToH5(String key, String errorCode, Object value) {
        // A null or empty key sends nothing.
        if (key == null || key.length() == 0) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tagname", key);
        if (value != null) {
            map.put("param", value);
        }
        // The marker "from_sotp_send_http_requst" is never forwarded as error_code; any other
        // non-empty code is.
        if (!StringUtil.emptyOrNull(errorCode)
                && !"from_sotp_send_http_requst".equals(errorCode)) {
            map.put("error_code", errorCode);
        }
        LogUtil.d("ZZ", "js = " + map.toString());
        JSONObject jsonObject = new JSONObject(map);
        String js = H5JsManager.getBridgeCallbackJSString(jsonObject);
        String tmpString = jsonObject.toString();
        LogUtil.d("ZZ", "js = " + tmpString);

        // This readable form goes only to the console logs; the script actually executed is the
        // Base64 one built above.
        tmpString = "执行js try{ __bridge_callback(\"" + tmpString + "\");} catch(e){console.error(e);}";
        H5ConsoleUtils.sendConsoleLog(tmpString);
        H5ConsoleUtils.printLogInfo(tmpString);

        asyncExcuteJS(js, (JavaScriptExecuteResultListener) null);
    }
}
