/*
 * Native side of the hybrid bridge for a JSCore-hosted script: it shows toasts, reads packaged
 * files, reports screen metrics and init parameters, performs HTTP fetches and runs timers. Fetch
 * results and timer firings go back into the active JSCore, either through sendToDebugIDE with the
 * "__fetch__callback" event or by running a CLIB.__trigger snippet. Each of these hops runs on
 * JSCoreWorker when Hybridv3Manager reports the worker in use, and otherwise on the main-thread
 * handler. Timeouts are Runnables on that handler and intervals are java.util.Timer objects. Both
 * are kept in static maps keyed by increasing ids, so the clear methods can cancel them by the id
 * string returned to the script.
 */
package ctrip.android.view.hybrid3.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.hybrid3.Hybridv3JSCoreWrapper;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.util.PackerUtils;
import ctrip.base.ui.ToastCompat;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class NativePlugin {
    /**
     * 定时器 runabble
     */
    private static AtomicLong runnableSeq = new AtomicLong(0);
    /**
     * Timeouts and intervals get their ids from separate counters, each starting at 1. A timeout
     * and an interval can therefore have the same number, and the clear methods cope with this
     * because each one looks only in its own map.
     */
    private static AtomicLong timerSeq = new AtomicLong(0);
    /**
     * Holds pending timeouts by id. An entry leaves when its task fires or when clearTimeout
     * removes it. The concurrent map lets entries be added on the calling thread and removed on
     * the main thread.
     */
    private static Map<Long, Runnable> runnableMap = new ConcurrentHashMap<>();
    /**
     * Holds live intervals by id. Only clearInterval removes entries.
     */
    private static Map<Long, Timer> timerMap = new ConcurrentHashMap<>();
    /**
     * Main-looper handler that delays timeouts and carries fetch results to the main thread.
     */
    private Handler handler;
    private static final String tag = "CtripHybrid3-NativeHelper";
    private static final String HEAD_USER_ANGENT = "User-Agent";
    private static final String HEAD_ACCEPT_JSON = "application/json";
    private static final String HEAD_ACCEPT = "Accept";
    private static final String HEAD_CONTENT_TYPE = "Content-Type";
    private static final String HEAD_CONTENT_TYPE_UTF8 = "application/json;charset=utf-8";
    /**
     * Request timeout in milliseconds: 15 * 1000 = 15000. Every fetch and file read uses it.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * The holder class delays creating the shared instance until getInstance is first called. The
     * constructor is still public, so other instances can exist; each has its own handler but
     * shares the static timer maps.
     */
    private static class NativePluginHolder{
        private static NativePlugin INSTANCE = new NativePlugin();
    }

    public static NativePlugin getInstance(){
        return NativePluginHolder.INSTANCE;
    }

    public NativePlugin() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void toast(String content, int duration) {
        try {
            // Any duration below 10 gives the short toast and anything else the long one, so 5
            // gives LENGTH_SHORT and 3000 gives LENGTH_LONG. Failures are only logged.
            ToastCompat.makeText(FoundationContextHolder.getContext(), content, duration < 10 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Hybridv3LogUtils.log(tag, "NativeToast exception.");
        }
    }

    public String readFileSync(String filePath) {
        Tick.start("readFileSync|" + filePath);
        // A query suffix is cut off before the lookup, so "pages/index.js?v=2" reads
        // "pages/index.js". A null path throws here.
        String content = PackerUtils.readPackerFile(filePath.contains("?") ? filePath.split("\\?")[0] : filePath);
        Tick.end();
        return content;
    }

    public String screenInfo() {
        Map<String, Object> result = new HashMap<>();
        WindowManager wm = (WindowManager) FoundationContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Pixel sizes are divided by density to give density-independent values. A 1080 x 1920
        // display at density 3.0 yields 360 x 640, with offsetHeight 640 - 30 = 610. The keys are
        // returned exactly as spelled.
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        float rate = metrics.density;
        result.put("screeWidth", (float) width / rate);
        result.put("screeHeight", (float) height / rate);
        result.put("offsetWidth", (float) width / rate);
        result.put("offsetHeight", (float) height / rate - 30);
        result.put("scale", rate);
        JSONObject temp = new JSONObject(result);
        return temp.toString();
    }
    public String getcInfo() {
        // Returns the hybrid init parameters for the app context, serialized with toString.
        return HybridConfig.getHybridBusinessConfig().getHybridInitParams(FoundationContextHolder.getContext()).toString();
    }

    public void showLoading() {
        Hybridv3LogUtils.log(tag, "Native showLoading....");
    }

    public void hideLoading() {
        Hybridv3LogUtils.log(tag, "Native hideLoading....");
    }

    public void ctripHttpFetch(String reqUrl, String options, final String callbackid){
        // A null or empty URL returns at once, with no request and no callback.
        if (null == reqUrl || reqUrl.length() < 1) return; // 参数检查
        Hybridv3LogUtils.log(tag,"native helper ctripHttpFetch, url is:" + reqUrl + ";params is:" + options + ";callbackid is:" + callbackid);
        try {
            // A null or unparsable options string, or one without a method, throws inside this try
            // and is only logged. The script then gets no callback.
            com.alibaba.fastjson.JSONObject optionMap = JSON.parseObject(options);
            final String method = optionMap.getString("method");
            String headers = optionMap.getString("headers");
            String body = optionMap.getString("body");
            // 获取client
            CtripHTTPClientV2 client = CtripHTTPClientV2.getInstance();
            int timeOut = optionMap.getIntValue("timeout");
            // One result object per request, filled by whichever callback runs and then handed to
            // fetchcallback. It holds status "0" on failure; otherwise it holds the HTTP code as a
            // string plus the UTF-8 body.
            final JSONObject res = new JSONObject();
            CtripHTTPCallbackV2 mCallback = new CtripHTTPCallbackV2() {
                @Override
                public void onFailure(CtripHttpFailure failure) {
                    try {
                        res.put("status","0");
                        // Delivery is posted to the main handler instead of being made inside the
                        // callback. fetchcallback then posts it again or hands it to the worker.
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                fetchcallback(callbackid,null, res);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onResponse(CtripHttpResponse response) {
                    try {
                        // A callback is posted only when both the response and its body are
                        // present. If either is missing, or reading the body throws, the script
                        // receives nothing for this callbackid.
                        if (null != response.getResponse()) {
                            if(null!= response.getResponse().body()) {
                                ResponseBody entity = response.getResponse().body();
                                // bytes() reads the whole body into memory before it is decoded as
                                // UTF-8.
                                String result = new String(entity.bytes(), "UTF-8");
                                res.put("status",String.valueOf(response.getResponse().code()));
                                res.put("body",result);
                                handler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        fetchcallback(callbackid,null, res);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The caller's headers are merged over the defaults, and the body's JSON object
            // becomes a map. An empty body gives an empty map.
            HashMap<String, String> headerMap = hashMapFromJSONObject(JSON.parseObject(headers));
            final HashMap<String, Object> bodyMap = getMapFromJSONObject(body);
            Hybridv3LogUtils.log(tag,"ctripHttpFetch invoke...fetch timeout is:" + timeOut);
            // Method matching ignores case. Any method other than GET or POST sends no request and
            // produces no callback. Both branches use TIMEOUT.
            switch (method.toUpperCase()) {
                case "GET":
                    Hybridv3LogUtils.log(tag,"ctripHttpFetch get invoke...headerMap is:" + headerMap.toString());
                    Hybridv3LogUtils.log(tag,"ctripHttpFetch get invoke...bodyMap is:" + bodyMap.toString());
                    client.asyncGet(reqUrl, bodyMap, mCallback, TIMEOUT, headerMap);
                    break;
                case "POST":
                    Hybridv3LogUtils.log(tag,"ctripHttpFetch post invoke...headerMap is:" + headerMap.toString());
                    Hybridv3LogUtils.log(tag,"ctripHttpFetch post invoke...bodyMap is:" + bodyMap.toString());
                    // POST turns the parsed body map back into a JSON string. Since the map is a
                    // HashMap, the original key order and formatting are not kept.
                    client.asyncPost(reqUrl, JSON.toJSONString(bodyMap), mCallback, TIMEOUT, headerMap, false, false, true);
                    break;
            }
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag,e.getMessage(),e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches a URL with a plain GET and reports back through fetchcallback. The response handling
     * matches ctripHttpFetch: status "0" on failure, otherwise the HTTP code and the UTF-8 body.
     */
    public void ctripHttpReadFile(String url, final String callbackid) {
        if (null == url || url.length() < 1) return; // 参数检查
        Hybridv3LogUtils.log(tag,"native helper ctripHttpReadFile, url is:" + url + ";callbackid is:" + callbackid);
        try {
            final JSONObject res = new JSONObject();
            CtripHTTPClientV2 client = CtripHTTPClientV2.getInstance();
            CtripHTTPCallbackV2 mCallback = new CtripHTTPCallbackV2() {
                        @Override
                        public void onFailure(CtripHttpFailure failure) {
                            try {
                                res.put("status","0");
                                handler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        fetchcallback(callbackid,null, res);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onResponse(CtripHttpResponse response) {
                            try {
                                if (null != response.getResponse()) {
                                    if(null!= response.getResponse().body()) {
                                        ResponseBody entity = response.getResponse().body();
                                        String result = new String(entity.bytes(), "UTF-8");
                                        res.put("status",String.valueOf(response.getResponse().code()));
                                        res.put("body",result);
                                        handler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                fetchcallback(callbackid,null, res);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                };

            // Passing null gives only the default User-Agent, Accept and Content-Type headers. No
            // query map is sent.
            HashMap<String, String> headerMap = hashMapFromJSONObject(null);
            Hybridv3LogUtils.log(tag,"ctripHttpReadFile get invoke url is:" + url + ";headerMap is:" + headerMap.toString());
            client.asyncGet(url, null, mCallback, TIMEOUT, headerMap);
            } catch (Exception e) {
            Hybridv3LogUtils.log(tag,e.getMessage(),e);
            e.printStackTrace();
        }
    }

    /**
     * Delivers a fetch result to the active JSCore, on JSCoreWorker when it is enabled and
     * otherwise on the main handler. If no JSCore is active when the task runs, the result is
     * dropped. The callers in this class always pass a null err.
     */
    public void fetchcallback(final String callbackid, final JSONObject err, final JSONObject res){
        Runnable task = new Runnable(){
            @Override
            public void run() {
                JSCore mJSCore = JSCoreHelper.getInstance().getActiveJSCore();
                if (mJSCore != null) {
                    Hybridv3Manager.getInstance().sendToDebugIDE(mJSCore, "__fetch__callback", callbackid , err, res);
                }
            }
        };

        if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
            JSCoreWorker.getInstance().work(task);
        } else {
            handler.post(task);
        }

    }


    public String setTimeout(final String callbackid, int sleeptime) {
        long ret = -1;
        try {
            JSCore mJSCore = JSCoreHelper.getInstance().getActiveJSCore();
            // The callback id is JSON-encoded so that quotes in it still form a valid JS string
            // literal. For example, the id abc becomes
            // CLIB.__trigger('__setTimeout__callback',"abc").
            final String  jscode = String.format("CLIB.__trigger('__setTimeout__callback',%s)", JSON.toJSONString(callbackid));
            if (mJSCore == null) {
                Hybridv3LogUtils.log(tag, "setTimeout no active JSCore.");
                // Returns "-1" when no JSCore is active, and also when anything below throws.
                return String.valueOf(ret);
            }
            // A zero delay is raised to 10 ms. Any other value is passed straight to postDelayed.
            if (sleeptime == 0){
                sleeptime = 10;
                Hybridv3LogUtils.log(tag, "change sleeptime from 0 to " + sleeptime + "ms.");
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The task removes itself from runnableMap when it fires, so the map holds
                    // only pending timeouts. A later clearTimeout for this id then finds nothing.
                    runnableMap.values().remove(this);
                    if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
                        JSCoreWorker.getInstance().work(new Runnable() {
                            @Override
                            public void run() {
                                // mJSCore is the core that was active when the timeout was set,
                                // not the one active when it fires.
                                Hybridv3JSCoreWrapper.getInstance().execJSWithContext(mJSCore.getmJscore(), jscode);
                            }
                        });
                    } else {
                        Hybridv3JSCoreWrapper.getInstance().execJSWithContext(mJSCore.getmJscore(), jscode);
                    }
                }
            };
            // The id is registered before the task is posted, so clearTimeout can find it as soon
            // as this method returns.
            ret = runnableSeq.incrementAndGet();
            runnableMap.put(ret,task);
            handler.postDelayed(task, sleeptime);
        } catch (Exception ex) {
            Hybridv3LogUtils.log(tag, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return String.valueOf(ret);
    }

    public void clearTimeout(String id) {
        // Ids are the number strings returned by setTimeout. A non-numeric id makes parseLong
        // throw out of this method.
        if (null == id || id.length() < 1) return;
        if (runnableMap == null || runnableMap.isEmpty()) return;
        Runnable un = runnableMap.get(Long.parseLong(id));
        if (un == null) {
            for (Map.Entry<Long,Runnable> item : runnableMap.entrySet()) {
                Hybridv3LogUtils.log(tag, "can't find the js settimeout js, runnableMap key is:" + item.getKey() + ";value runable is null? " + (item.getValue() == null));
            }
            Hybridv3LogUtils.log(tag, "can't find the js settimeout js, runableid is:" + id);
            return;
        }
        // Removing the callback stops a timeout that has not yet run. A timeout that already ran
        // has left the map and is reported above instead.
        handler.removeCallbacks(un);
        runnableMap.remove(Long.parseLong(id));
    }

    public String setInterval(String callbackid, int sleeptime) {
        long ret = -1;
        try {
            JSCore mJSCore = JSCoreHelper.getInstance().getActiveJSCore();
            final String jscode = String.format("CLIB.__trigger('__setInterval__callback',%s)", JSON.toJSONString(callbackid));
            if (mJSCore == null) {
                Hybridv3LogUtils.log(tag, "setInterval no active JSCore.");
                return String.valueOf(ret);
            }
            // Zero is raised to 10 ms here too. A negative period makes Timer.schedule throw; the
            // exception is caught below and "-1" is returned.
            if (sleeptime == 0){
                sleeptime = 10;
                Hybridv3LogUtils.log(tag, "change interval sleeptime from 0 to " + sleeptime + "ms.");
            }
            // Each interval gets its own Timer, and so its own thread. The task first runs after
            // sleeptime and then every sleeptime ms: 100 fires at about 100, 200, 300 ms until
            // cancelled.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Without the worker, the JS runs directly on the Timer's thread rather than
                    // on the main thread.
                    if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
                        JSCoreWorker.getInstance().work(new Runnable() {
                            @Override
                            public void run() {
                                Hybridv3JSCoreWrapper.getInstance().execJSWithContext(mJSCore.getmJscore(), jscode);
                            }
                        });
                    } else {
                        Hybridv3JSCoreWrapper.getInstance().execJSWithContext(mJSCore.getmJscore(), jscode);
                    }
                }
            }, sleeptime, sleeptime);
            ret = timerSeq.incrementAndGet();
            timerMap.put(ret, timer);

        } catch (Exception ex) {
            Hybridv3LogUtils.log(tag, ex.getMessage(), ex);
        }
        Hybridv3LogUtils.log(tag,"setInterval return is:" + ret);
        return String.valueOf(ret);
    }

    public void clearInterval(String id) {
        if (null == id || id.length() < 1) {
            Hybridv3LogUtils.log(tag, "clearInterval id is null, so break....");
            return;
        }
        if (timerMap != null && !timerMap.isEmpty()) {
            // Cancelling stops future runs and ends the Timer's thread. An unknown id only logs
            // the current keys. A non-numeric id makes parseLong throw.
            Timer unTimer = timerMap.get(Long.parseLong(id));
            if (unTimer != null) {
                unTimer.cancel();
                timerMap.remove(Long.parseLong(id));
            } else {
                for (Map.Entry<Long,Timer> item : timerMap.entrySet()) {
                    Hybridv3LogUtils.log(tag, "can't find the js setInterval js, timerMap key is:" + item.getKey() + ";value timer is null? " + (item.getValue() == null));
                }
            }
        }
    }

    /**
     * Cancels every interval but leaves the entries in timerMap. clearInterval can still find
     * those ids and cancel them again, which Timer permits.
     */
    public void clearAllInterval() {
        if (timerMap != null && !timerMap.isEmpty())
            for (Map.Entry<Long,Timer> item : timerMap.entrySet()) {
                Timer unTimer = item.getValue();
                if (unTimer != null) {
                    unTimer.cancel();
                }
            }
    }

    /**
     * Builds the request headers. User-Agent, Accept and Content-Type get defaults only when the
     * caller left them out; then the caller's headers are copied over, and any Accept-Encoding the
     * caller sent is dropped. For example, {"Accept":"text/plain"} keeps that Accept and adds the
     * default User-Agent and Content-Type.
     */
    private HashMap<String, String> hashMapFromJSONObject(com.alibaba.fastjson.JSONObject jsonObject) {
        final HashMap<String, String> result = new HashMap<String, String>();

        try {
            if (jsonObject == null || !jsonObject.containsKey(HEAD_USER_ANGENT)) result.put(HEAD_USER_ANGENT, AppInfoConfig.getAppUserAgent());
            if (jsonObject == null || !jsonObject.containsKey(HEAD_ACCEPT)) result.put(HEAD_ACCEPT, HEAD_ACCEPT_JSON);
            if (jsonObject == null || !jsonObject.containsKey(HEAD_CONTENT_TYPE)) result.put(HEAD_CONTENT_TYPE, HEAD_CONTENT_TYPE_UTF8);

            if (jsonObject != null) {
                Map<String, String> temp = (Map<String, String>) JSON.parse(jsonObject.toJSONString());
                if (null != temp) result.putAll(temp);
                result.remove("Accept-Encoding");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies the top-level entries of a JSON object string into a HashMap. Null or empty input
     * gives an empty map, and a parse failure is printed and also leaves the map empty.
     */
    private HashMap<String, Object> getMapFromJSONObject(String body) {
        final HashMap<String, Object> result = new HashMap<>();
        if (body != null && body.length() > 0) {
            try {
                com.alibaba.fastjson.JSONObject temp = JSON.parseObject(body);
                for (Map.Entry<String, Object> entry : temp.entrySet()) {
                    result.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
