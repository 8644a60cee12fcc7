/*
 * Reports the interceptor's pin check for each host: on success both lists are the served chain;
 * on failure the pinned list is empty and the flag is FAILED.
 */
package ctrip.android.network.sslpinning.pinning;

import java.security.cert.X509Certificate;
import java.util.List;

public interface OnPinningResultCallback {
    void onPinningSuccess(String hostname, List<X509Certificate> validatedCertChain, List<X509Certificate> trustedCertChain);

    void onPinningFailed(String hostname, List<X509Certificate> serverCertChain, List<X509Certificate> pinnedCertChain,
                         PinningTrustManager.PinningValidationResult errorFlags);
}
