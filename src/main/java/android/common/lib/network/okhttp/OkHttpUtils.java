/*
 * Holds one shared OkHttpClient in a lazily created singleton. The static builders start request
 * builders, and their built calls run on this client and report back through runOnMain. cancelTag
 * finds calls by the tag given to each request.
 */
package android.common.lib.network.okhttp;

import android.os.Handler;
import android.os.Looper;

import android.common.lib.network.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's small HTTP helper over one shared OkHttpClient: builds requests, runs them and hands
 * the answer to a callback on the main thread; requests can be cancelled by tag.
 */
public class OkHttpUtils {

    /**
     * volatile, so other threads see the instance once one thread has published it.
     */
    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        // A null client gives a default OkHttpClient.
        this.client = client == null ? new OkHttpClient() : client;
    }

    /** Sets the client every later request runs on. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (OkHttpUtils.class) {
            // Each call replaces the instance, so requests executed afterwards use the new client.
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            // Creates a default client if initClient has not been called.
            initClient(null);
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** A POST whose body is the given text. */
    public static OkHttpRequestBuilder postString() {
        return new OkHttpRequestBuilder("POST");
    }

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder("GET");
    }

    public void runOnMain(Runnable runnable) {
        // Posts to the main looper, so the runnable runs on the main thread after the current work
        // there.
        mainHandler.post(runnable);
    }

    /** Cancels the queued and running calls of this tag. */
    public void cancelTag(Object tag) {
        // Checks both queued and running calls; a null tag cancels nothing.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }
}
