/*
 * Parses the whole response body as one JSON object. A missing body becomes an empty string, which
 * JSONObject rejects, and RequestCall then reports that through onError.
 */
package android.bookingcar.ctrip.driver.ohhttp.callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * An answer that is a JSON object.
 */
public abstract class JsonCallBack extends Callback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
        return new JSONObject(response.body() == null ? "" : response.body().string());
    }
}
