/*
 * Supplies an OkHttp interceptor, an SSL socket factory and a matching trust manager.
 */
package ctrip.android.http;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

public interface SSLPinningFactory {
    Interceptor provideInterceptor();

    SSLSocketFactory provideSSLSocketFactory();

    X509TrustManager provideTrustManager();
}
