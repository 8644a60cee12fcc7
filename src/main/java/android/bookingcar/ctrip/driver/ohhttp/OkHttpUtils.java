/*
 * Holds one process-wide OkHttpClient and a handler on the main looper. The static get, post and
 * postString start request builders. RequestCall later takes the client from getInstance to run a
 * request, and uses runOnMain to hand results and progress to the main thread. initClient swaps in
 * a caller's client, and getInstance creates a default one on first use.
 */
package android.bookingcar.ctrip.driver.ohhttp;

import android.bookingcar.ctrip.driver.ohhttp.builder.GetBuilder;
import android.bookingcar.ctrip.driver.ohhttp.builder.PostFormBuilder;
import android.bookingcar.ctrip.driver.ohhttp.builder.PostStringBuilder;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

/**
 * The driver's HTTP helper over one shared OkHttpClient: builds GET, form and text POST requests
 * and hands answers to callbacks on the main thread.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        // A null client falls back to a default OkHttpClient, so an instance never lacks a client.
        this.client = client == null ? new OkHttpClient() : client;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (OkHttpUtils.class) {
            // Replaces any earlier instance. A request already started keeps the instance and
            // client it captured in execute.
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            initClient(null);
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public void runOnMain(Runnable runnable) {
        // Posts the runnable rather than running it, so it always runs later on the main thread,
        // even when called from that thread.
        mainHandler.post(runnable);
    }
}
