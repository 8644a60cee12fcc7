/*
 * One shared instance whose callback records connect and disconnect under the instance lock and
 * wakes any thread blocked in waitConnect. The state only changes once that callback has been
 * passed to the service binding.
 */
package ctrip.base.ui.gallery.hiai;

import com.huawei.hiai.vision.common.ConnectionCallback;

/**
 * Tracks the connection to the HiAI vision service that VersionBaseUtils.init binds, and lets a
 * caller wait a while for it.
 */
public class ConnectManager {

    private static final long WAIT_CONNECT_MS = 3000;

    private static final ConnectManager instance = new ConnectManager();

    private boolean connected;

    private final ConnectionCallback mConnectionCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            synchronized (ConnectManager.this) {
                connected = true;
                ConnectManager.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnect() {
            synchronized (ConnectManager.this) {
                connected = false;
                ConnectManager.this.notifyAll();
            }
        }
    };

    public static ConnectManager getInstance() {
        return instance;
    }

    public ConnectionCallback getmConnectionCallback() {
        return mConnectionCallback;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Waits up to three seconds for the service to connect. */
    public synchronized void waitConnect() {
        long end = System.currentTimeMillis() + WAIT_CONNECT_MS;
        try {
            long remaining;
            // Rechecks the state after each wake-up, because a disconnect also notifies and wait
            // may return early. If the connection comes 1200 ms in, the loop exits then; otherwise
            // it gives up after about 3000 ms, and callers must check isConnected.
            while (!connected && (remaining = end - System.currentTimeMillis()) > 0) {
                wait(remaining);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }
}
