/*
 * Routes calls from one module to a BusObject held by BusManager, looked up by a key that
 * BusManager derives from a URL or a bizName. Synchronous entry points run the target's job on the
 * calling thread and return its result, or null. Asynchronous entry points pass the key to
 * BusManager's async lookup and run the target's async job inside the lookup callback, with the
 * caller's listener. Every path ends silently when the lookup yields null: sync calls return null
 * and async calls never invoke their listener.
 */
package ctrip.android.bus;

import android.content.Context;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class Bus {

    private static final String TAG = "Bus";

    /**
     * bus URL 的异步方式
     */
    public static void asyncCallURL(final Context context, final String busUrl,
            final BusObject.AsyncCallResultListener asyncCallResultListener) {
        // The key is whatever BusManager.parseUrlHost returns for the URL. If no BusObject is
        // found, the call is dropped and the listener is never told.
        BusObject bundleBusObject = BusManager.findBusObject(BusManager.parseUrlHost(busUrl));
        if (bundleBusObject != null) {
            bundleBusObject.doAsyncURLJob(context, busUrl, asyncCallResultListener);
        }
    }

    /**
     * Looks up a key that is already parsed, unlike the other methods, which parse a URL or
     * bizName first.
     */
    public static BusObject findBusObject(String key) {
        return BusManager.findBusObject(key);
    }

    public static void asyncCallData(final Context context, final String bizName,
            final BusObject.AsyncCallResultListener asyncCallResultListener, final Object... params) {
        // The lookup is asynchronous and the job runs inside its callback, so context, bizName,
        // params and the listener are held until BusManager answers.
        BusManager.asyncFindBusObject(context, BusManager.parseBizNameHost(bizName),
                new BusManager.AsyncBusObjectCallback() {
                    @Override
                    public void onFindBusObject(BusObject busObject) {
                        if (busObject != null) {
                            busObject.doAsyncDataJob(context, bizName, asyncCallResultListener,
                                    params);
                        }
                    }
                });
    }

    public static void asyncCallData(final Context context, final String bizName,
            final boolean asyncFindBus, final BusObject.AsyncCallResultListener asyncCallResultListener,
            final Object... params) {

        // Each call is traced before the lookup starts, with the bizName and the asyncFindBus flag
        // reported under autoDownload as the string "true" or "false".
        Map<String, String> tag = new HashMap<>();
        tag.put("bizName", bizName);
        tag.put("autoDownload", asyncFindBus + "");
        UBTLogUtil.logDevTrace("o_app_bus_asyncCallData", tag);
        // Same flow as the overload above, except that asyncFindBus is passed through to
        // BusManager's lookup.
        BusManager.asyncFindBusObject(context, BusManager.parseBizNameHost(bizName), asyncFindBus,
                new BusManager.AsyncBusObjectCallback() {
                    @Override
                    public void onFindBusObject(BusObject busObject) {
                        if (busObject != null) {
                            busObject.doAsyncDataJob(context, bizName, asyncCallResultListener,
                                    params);
                        }
                    }
                });
    }


    public static Object callData(Context context, String bizName, Object... params) {

        LogUtil.d(TAG, "callData:" + bizName);
        try {
            // The target's data job runs on the calling thread and its result is returned
            // directly.
            BusObject busObject = BusManager.findBusObject(BusManager.parseBizNameHost(bizName));
            if (busObject != null) {
                return busObject.doDataJob(context, bizName, params);
            } else {
                Map<String, String> report = new HashMap<>();
                report.put("bizName", bizName);
                // Params are joined with no separator as class:value, and a null param adds
                // "null". For example, ("a", 1) gives "class java.lang.String:aclass
                // java.lang.Integer:1".
                StringBuilder paramsStRBuilder = new StringBuilder();
                if (params != null && params.length > 0) {
                    for (Object o : params) {
                        paramsStRBuilder.append(o == null ? "null" : o.getClass() + ":" + o);
                    }
                }
                report.put("params", paramsStRBuilder.toString());
                UBTLogUtil.logDevTrace("o_bus_calldata_not_found", report);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the job is printed and swallowed, so the caller
            // gets null just as when no target exists.
            e.printStackTrace();
        }

        return null;
    }

    public static Object callURL(Context context, String busUrl) {
        // Synchronous URL form, which returns null when no BusObject matches the parsed host.
        BusObject bundleBusObject = BusManager.findBusObject(BusManager.parseUrlHost(busUrl));
        if (bundleBusObject != null) {
            return bundleBusObject.doURLJob(context, busUrl);
        }
        return null;
    }

    /**
     * Synchronized on the Bus class, so concurrent registrations made through this method are
     * serialized.
     */
    public static synchronized boolean register(BusObject busObject) {
        return BusManager.register(busObject);
    }

    /**
     * 在后台线程调用反向bus获取结果
     */
    public static void callDataOnBackground(Context context, String bizName,
            BusObject.AsyncCallResultListener asyncCallResultListener, Object... params) {
        LogUtil.d(TAG, "callDataOnBackground:" + bizName + "," + asyncCallResultListener);
        BusManager.asyncFindBusObject(context, BusManager.parseBizNameHost(bizName),
                new BusManager.AsyncBusObjectCallback() {
                    @Override
                    public void onFindBusObject(BusObject busObject) {
                        LogUtil.d(TAG,
                                "callDataOnBackground callback:" + bizName + "," + busObject);
                        if (busObject != null) {
                            // The synchronous doDataJob is handed to ThreadUtils.post rather than
                            // run in the lookup callback. Its result goes to the listener with an
                            // empty string as the first argument.
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object result =
                                            busObject.doDataJob(context, bizName, params);
                                    if (asyncCallResultListener != null) {
                                        asyncCallResultListener.asyncCallResult("", result);
                                    }

                                }
                            });
                        }
                    }
                });
    }
}
