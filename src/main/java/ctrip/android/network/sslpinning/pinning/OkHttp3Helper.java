/*
 * Builds the pieces an OkHttp client needs for pinning: one lazily created PinningTrustManager, a
 * TLS socket factory that uses that same manager, and an interceptor. The trust manager checks the
 * chain during the handshake. The interceptor then compares the handshake's certificates with
 * TrustKit's pins for the request host before passing the request on, and reports either outcome
 * to TrustKit's callback.
 */
package ctrip.android.network.sslpinning.pinning;

import android.util.Base64;

import ctrip.android.network.sslpinning.TrustKit;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.Connection;
import okhttp3.Interceptor;

/** The socket factory, trust manager and pin-checking interceptor OkHttp needs for pinning. */
public class OkHttp3Helper {
    /**
     * Both are created on first use under the class lock and reused after that, so all clients
     * share one manager and one factory.
     */
    private static PinningTrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    public static synchronized PinningTrustManager getTrustManager() {
        if (trustManager == null) {
            trustManager = new PinningTrustManager();
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (socketFactory == null) {
            try {
                // Null key managers mean no client certificate is offered, and a null random
                // source leaves the provider default; any failure comes out as
                // IllegalStateException.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{getTrustManager()}, null);
                socketFactory = context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return socketFactory;
    }

    /** Checks the server's chain against the pins (base64 SHA-256 of the public key) set for its host. */
    public static Interceptor getPinningInterceptor() {
        // Runs on every request. It reaches the pin check only when TrustKit is initialized, the
        // host has pins and the connection has a handshake; otherwise it just proceeds.
        return chain -> {
            Connection connection = chain.connection();
            String host = chain.request().url().host();
            Set<String> pins = TrustKit.getInstance() == null ? null : TrustKit.getInstance().getPins(host);
            if (connection != null && connection.handshake() != null && pins != null && !pins.isEmpty()) {
                List<X509Certificate> served = new ArrayList<>();
                for (Certificate c : connection.handshake().peerCertificates()) {
                    served.add((X509Certificate) c);
                }
                boolean matched = false;
                // One served certificate whose key hash is pinned is enough: with pins {A}, a
                // chain of leaf hash B and intermediate hash A passes.
                for (X509Certificate c : served) {
                    if (pins.contains(spkiSha256(c))) {
                        matched = true;
                        break;
                    }
                }
                OnPinningResultCallback callback = TrustKit.getInstance().getCallback();
                if (!matched) {
                    if (callback != null) {
                        // The pinned-chain list is always empty here, since only hashes are known,
                        // not the pinned certificates.
                        callback.onPinningFailed(host, served, new ArrayList<X509Certificate>(), PinningTrustManager.PinningValidationResult.FAILED);
                    }
                    // Thrown before chain.proceed, so a host that fails the check never receives
                    // the request.
                    throw new SSLPeerUnverifiedException("Certificate pinning failure for " + host);
                }
                if (callback != null) {
                    // The served chain is passed as both the validated and the trusted chain.
                    callback.onPinningSuccess(host, served, served);
                }
            }
            return chain.proceed(chain.request());
        };
    }

    /**
     * Hashes the encoded public key (its SubjectPublicKeyInfo) and base64-encodes it without line
     * breaks, the form the pins are compared in; any failure yields an empty string instead of an
     * exception.
     */
    static String spkiSha256(X509Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
