/*
 * Asks the connectivity service for a cellular network with internet capability and hands it to
 * callers that ask for it. The first getFilteredNetwork call registers the request, and the
 * callback stores the granted network in static state shared by all callers. On loss,
 * unavailability or blocking, the callback clears that state, unregisters itself and resets the
 * request flag so a later call can ask again. Until onAvailable fires, callers get null.
 */
package ctrip.business.comm;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import ctrip.foundation.FoundationContextHolder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkFilter {

    private static final String tag = "NetworkFilter";

    /**
     * Written from the connectivity callback thread and read by callers; null means no cellular
     * network is currently held.
     */
    private static Network filteredNetwork = null;
    /**
     * When true, callers get null without a request being made; a network already held is not
     * released.
     */
    private static boolean closeNetworkFilter = false;

    /**
     * Keeps a second request from being registered while a callback is still registered.
     */
    private static boolean hasRequest = false;

    /**
     * The request is asynchronous, so the call that triggers it usually still returns null; later
     * calls return the network once onAvailable has run.
     */
    public static Network getFilteredNetwork() {
        if (closeNetworkFilter) {
            return null;
        }

        if (filteredNetwork == null) {
            filterMobileDataNetwork();
        }
        return filteredNetwork;
    }

    /**
     * Only reports whether a network is held; it ignores the close flag.
     */
    public static boolean networkFilterIsOpen() {
        return filteredNetwork != null;
    }

    public static void setCloseNetworkFilter(boolean b) {
        closeNetworkFilter = b;
    }

    private static void filterMobileDataNetwork() {
        try {
            Context context = FoundationContextHolder.getContext();
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || hasRequest) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // Both constraints must be met, so Wi-Fi or a cellular network without internet
                // capability does not satisfy the request.
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

                NetworkCallback networkCallback = new NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        filteredNetwork = network;
                        CommLogUtil.e(tag, "onAvailable network:" + (network == null ? "" : network.hashCode()));
                    }

                    @Override
                    public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
                        // Only a change to blocked clears the network; unblocking is just logged.
                        if (blocked) {
                            filteredNetwork = null;
                            unregisterNetworkCallback(cm, this);
                            hasRequest = false;
                        }
                        CommLogUtil.e(tag, "onBlockedStatusChanged network:" + (network == null ? "" : network.hashCode()) + ";blocked:" + blocked);
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        filteredNetwork = null;
                        unregisterNetworkCallback(cm, this);
                        hasRequest = false;
                        CommLogUtil.e(tag, "onLost network:" + (network == null ? "" : network.hashCode()));
                    }

                    @Override
                    public void onUnavailable() {
                        filteredNetwork = null;
                        unregisterNetworkCallback(cm, this);
                        hasRequest = false;
                        CommLogUtil.e(tag, "onUnavailable");
                    }
                };

                // The callback stays registered until unregistered. The flag is set after the
                // call, so if requestNetwork throws, the flag stays false and a later call can try
                // again.
                cm.requestNetwork(builder.build(), networkCallback);
                hasRequest = true;
            }

        } catch (Throwable tr) {
            CommLogUtil.e(tag, "filterMobileDataNetwork exception.");
        }
    }

    /**
     * Swallows failures such as the service rejecting a callback that is not registered, so a
     * callback can clean up without throwing.
     */
    private static void unregisterNetworkCallback(ConnectivityManager connectivityManager, NetworkCallback networkCallback) {
        try {
            if (connectivityManager != null && networkCallback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Exception e) {
            CommLogUtil.e(tag, "unregisterNetworkCallback exception.");
        }
    }
}
