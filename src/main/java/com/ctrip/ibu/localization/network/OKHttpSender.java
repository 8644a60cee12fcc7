package com.ctrip.ibu.localization.network;

import android.net.Uri;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class OKHttpSender implements INetworkProxy {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;

    public OKHttpSender() {
        client = new OkHttpClient();
    }

    @Override
    public void request(@NotNull JSONObject paramJson, @NotNull Uri url, @NotNull NetworkCallBack callback, @NotNull Map<String, String> headers) {
        // Runs synchronously with execute(), so this must not be called on the main thread. Any
        // exception is printed and reported to the callback as a failure.
        try {
            //新建client
            OkHttpClient newClient = client.newBuilder()
                    .build();

            RequestBody newCallBody = RequestBody.create(JSON_MEDIA_TYPE, paramJson.toString());
            Request request = new Request.Builder().url(url.toString()).post(newCallBody).build();
            // The response is closed when the call fails or has no body.
            Response response = newClient.newCall(request).execute();

            JSONObject result = new JSONObject();
            // A failed or bodyless response reports false with an empty JSONObject. A body that is
            // not valid JSON throws and reports false with an empty JSONObject.
            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                result = new JSONObject(body);
                callback.onResult(true, result);
                return;
            }

            response.close();
            callback.onResult(false, result);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false, new JSONObject());
        }
    }
}
