/*
 * RequestCall calls parseNetworkResponse on OkHttp's worker thread, then posts onResponse or
 * onError to the main thread. inProgress does nothing unless a subclass overrides it.
 */
package android.bookingcar.ctrip.driver.ohhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Gets a request's answer, parsed off the main thread, or its failure; upload progress on the way.
 */
public abstract class Callback<T> {

    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
