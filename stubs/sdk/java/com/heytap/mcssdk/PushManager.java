// Stand-in for the OPPO push SDK (com.heytap.mcssdk). No push service on this device: push is
// supported on OPPO-family brands only; registering answers on the main thread with a register id
// made from the app's package and key (the same inputs give the same id), or with code -1 when key
// or secret is missing.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private PushCallback callback;
    private String registerId;
    private boolean paused;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus");
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        boolean valid = appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
        registerId = valid ? UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appKey).getBytes()).toString().replace("-", "") : null;
        final String id = registerId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onRegister(id == null ? -1 : 0, id);
            }
        });
    }

    public void getRegister() {
        final PushCallback target = callback;
        final String id = registerId;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onRegister(id == null ? -1 : 0, id));
        }
    }

    public void pausePush() {
        // Only sets a flag; the SDK asks the push service to pause delivery.
        paused = true;
    }

    public void resumePush() {
        paused = false;
    }
}
