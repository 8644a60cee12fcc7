// Stand-in for the React-Native host (no JS engine, no layout engine): makes the OkHttp clients
// that React-Native networking uses.
package com.facebook.react.modules.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    public static OkHttpClient createClient() {
        // No cookie jar here, unlike React Native's client.
        return new OkHttpClient.Builder().connectTimeout(0, TimeUnit.MILLISECONDS).readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS).build();
    }
}
