// Stand-in for Huawei HMS (com.huawei.hms.api). No HMS Core runs here: connecting succeeds only
// where the HMS Core package (com.huawei.hwid) is installed, and fails with SERVICE_MISSING
// elsewhere; the result comes on the main thread.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private HuaweiApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = builder.callbacks;
        this.failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        boolean hmsInstalled;
        try {
            // Only the package's presence is checked, not its version as HMS's availability check
            // does.
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            hmsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            hmsInstalled = false;
        }
        final boolean ok = hmsInstalled;
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = ok;
            if (ok) {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected();
                }
            } else {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected();

        /**
         * Never called here; the SDK calls it when the HMS service disconnects.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Builder addApi(Api api) {
            // The API is dropped; HMS's builder records it for connect() to bind.
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
