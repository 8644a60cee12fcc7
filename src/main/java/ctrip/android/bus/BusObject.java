/*
 * Base class for a module's bus endpoint. It carries a fixed host and answers the synchronous and
 * asynchronous data and URL jobs that subclasses implement.
 */
package ctrip.android.bus;

import android.content.Context;

/**
 * 一个模块对外的bus入口，按host注册到BusManager
 */
public abstract class BusObject {

    /**
     * Receives a tag and any results from an asynchronous job.
     */
    public interface AsyncCallResultListener {
        void asyncCallResult(String tag, Object... results);
    }

    private final String host;
    /**
     * Kept per instance, so each object runs onBundleCreate at most once and later calls do
     * nothing.
     */
    private boolean bundleCreated;

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * 模块第一次注册时调用一次onBundleCreate
     */
    public final void troogleBundleCreated() {
        if (!bundleCreated) {
            bundleCreated = true;
            onBundleCreate();
        }
    }

    public void onBundleCreate() {
    }

    public abstract Object doDataJob(Context context, String bizName, Object... params);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);
}
