/*
 * Object exposed to a WebView's JavaScript. Scripts read packaged files synchronously and send
 * messages through __call, and those messages reach the active JSCore as "message" events. __call
 * takes either the bare string "loaded" or a JSON array of function name, payload and optional
 * callback id. It records the callback per function name in a static map that getCallback reads,
 * then hands the payload to JSCoreWorker or the main thread.
 */
package ctrip.android.view.hybrid3.plugin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.util.PackerUtils;
import ctrip.base.ui.ToastCompat;
import ctrip.foundation.FoundationContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewPlugin {
    /**
     * Static and shared by all instances, yet every constructor call replaces it with a new empty
     * map. Callbacks recorded before that are lost.
     */
    private static Map<String, String> callbackMap;
    public static final String WebviewPluginTAG = "__CLIB";
    private static final String tag = "CtripHybrid3-WebviewPlugin";
    /**
     * These counters are used only in trace and log messages.
     */
    private static long  times = 0;
    private static long mergetimes = 0;
    protected Handler mHandler;

    public WebviewPlugin() {
        super();
        callbackMap = new HashMap<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns "" while the map is empty, but null for a missing key when the map has entries.
     */
    public static String getCallback(String key) {
        String callback = "";
        if (callbackMap != null && !callbackMap.isEmpty()) {
            callback = callbackMap.get(key);
        }
        return callback;
    }

    @JavascriptInterface
    public String readFileSync(String filePath) {
        Tick.start("webview readFileSync path:" + filePath);
        // Query stripping works as in the native reader, so "a.js?t=1" reads "a.js".
        String content = PackerUtils.readPackerFile(filePath.contains("?") ? filePath.split("\\?")[0] : filePath);
        Tick.end();
        return content;
    }
    @JavascriptInterface
    public void __call(String args) {
        Hybridv3LogUtils.log(tag, "webview __call() args is:" + args);
        final JSONArray arr;
        try {
            if ("loaded".equals(args)) {
                loaded();
                return;
            }
            // A string that is not an array, or an array with fewer than two elements, throws
            // JSONException, which is printed and ignored. For example,
            // ["sendMessage","{\"k\":1}","cb7"] stores cb7 under sendMessage and forwards {"k":1}.
            arr = new JSONArray(args);
            String functionname = arr.get(0).toString();
            String callback = "";
            if ("loaded".equals(functionname)) {
                loaded();
                return;
            }
            final String str = arr.get(1).toString();
            if (arr.length() > 2) {
                callback = arr.get(2).toString();
            }
            if ("log".equals(functionname)) {
                Hybridv3LogUtils.log(tag, str);
                return;
            }
            // The callback is recorded for every function except log and loaded, including names
            // the switch ignores. A missing third element stores "".
            callbackMap.put(functionname, callback);
            switch (functionname) {
                case "sendMessage":
                    times += 1;
                    Tick.start("WebView sendMessage to JSCore times:" + String.valueOf(times) + ";TS:" + System.currentTimeMillis() );
                    jscoreExecMessage(str);
                    Tick.end();
                    Hybridv3LogUtils.log(tag, "webview sendmessage to jscore times:" + String.valueOf(times) + ";TS:" + System.currentTimeMillis());
                    break;
                case "sendMergedMessage":
                    mergetimes += 1;
                    Tick.start("WebView sendMergedMessage to JSCore times:" + String.valueOf(mergetimes) + ";TS:" + System.currentTimeMillis());
                    jscoreExecMessage(str);
                    Tick.end();
                    Hybridv3LogUtils.log(tag, "webview sendMergedMessage to jscore times:" + String.valueOf(mergetimes) + ";TS:" + System.currentTimeMillis());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * The payload must be a JSON object string; otherwise the exception is printed and nothing is
     * sent. Delivery is handed to JSCoreWorker or the main handler, because JavascriptInterface
     * calls do not arrive on the main thread.
     */
    public void jscoreExecMessage(final String strMessage) {
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strMessage);
            Runnable task = new Runnable(){
                @Override
                public void run() {
                    JSCore mJSCore = JSCoreHelper.getInstance().getActiveJSCore();
                    if (mJSCore != null) {
                        Hybridv3Manager.getInstance().sendToDebugIDE(mJSCore, "message", jsonObject);
                    }
                }
            };

            if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
                JSCoreWorker.getInstance().work(task);

            } else {
                mHandler.post(task);
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @JavascriptInterface
    public void loaded() {
        Hybridv3LogUtils.log(tag, "webviewPlugin loaded.");
    }

    @JavascriptInterface
    public void showNativeToast(String args) {
        // Always shows the long toast, using the application context.
        ToastCompat.makeText(FoundationContextHolder.context.getApplicationContext(), args, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void fetch(String args, String callbackid, String callback) {
        // Only logs: no request is made and no callback is sent.
        Hybridv3LogUtils.log(tag,"webview WebviewPlugin fetch...");
    }

}
