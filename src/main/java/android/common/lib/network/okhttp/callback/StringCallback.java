/*
 * Two outcomes of one request, both called on the main thread by RequestCall, with id 0.
 */
package android.common.lib.network.okhttp.callback;

import okhttp3.Call;

/**
 * Gets a request's answer as text, or its failure.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
