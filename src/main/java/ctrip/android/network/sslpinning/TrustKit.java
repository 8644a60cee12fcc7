/*
 * Keeps one process-wide pinning setup. initializeWithNetworkSecurityConfiguration builds it with
 * the result callback, getInstance hands it to OkHttp3Helper's interceptor, and getPins answers
 * the pins for one host. Before initialization getInstance returns null, and the interceptor then
 * checks nothing.
 */
package ctrip.android.network.sslpinning;

import android.content.Context;

import ctrip.android.network.sslpinning.pinning.OnPinningResultCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pinning setup: which hosts have pinned keys, and whom to tell about pinning results. The pins
 * come from the app's network security configuration; an app without one pins no host.
 */
public class TrustKit {
    private static TrustKit instance;

    /**
     * Host name to its set of pins; read under the instance lock in getPins.
     */
    private final Map<String, Set<String>> pinsByHost = new HashMap<>();
    private final OnPinningResultCallback callback;

    private TrustKit(OnPinningResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call makes a fresh instance and replaces the shared one, so the latest callback wins.
     */
    public static synchronized TrustKit initializeWithNetworkSecurityConfiguration(Context context, OnPinningResultCallback callback) {
        instance = new TrustKit(callback);
        return instance;
    }

    public static synchronized TrustKit getInstance() {
        return instance;
    }

    public OnPinningResultCallback getCallback() {
        return callback;
    }

    /**
     * Returns a copy, so the caller can't change the stored pins, and an empty set for a host with
     * no entry, never null.
     */
    public synchronized Set<String> getPins(String host) {
        Set<String> pins = pinsByHost.get(host);
        return pins == null ? Collections.<String>emptySet() : new HashSet<>(pins);
    }
}
