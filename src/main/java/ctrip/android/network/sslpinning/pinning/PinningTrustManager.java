/*
 * Wraps the platform's default X509 trust manager and forwards client checks, server checks and
 * accepted issuers to it unchanged, so the handshake fails exactly when the platform rejects the
 * chain.
 */
package ctrip.android.network.sslpinning.pinning;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server chains with the platform's trust store; the pins of a host are checked after the
 * handshake by OkHttp3Helper's interceptor, which knows the host.
 */
public class PinningTrustManager implements X509TrustManager {
    /**
     * Result flags handed to OnPinningResultCallback.onPinningFailed; the interceptor passes
     * FAILED when no pin matches.
     */
    public enum PinningValidationResult {
        SUCCESS,
        FAILED,
        FAILED_CERTIFICATE_CHAIN_NOT_TRUSTED
    }

    private final X509TrustManager platform;

    public PinningTrustManager() {
        try {
            // A null KeyStore makes the factory use the platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // Keeps the last X509TrustManager the factory lists; any factory failure aborts
            // construction with IllegalStateException.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                }
            }
            platform = found;
        } catch (Exception e) {
            throw new IllegalStateException("no platform trust manager", e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the platform fails the TLS handshake, before the interceptor
        // ever sees the connection.
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
