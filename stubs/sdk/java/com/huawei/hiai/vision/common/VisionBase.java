/*
 * Stand-in for the Huawei HiAI vision SDK. No HiAI service runs on this device, so binding to it
 * reports at once that the service is not connected.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;

public class VisionBase {

    public static void init(Context context, ConnectionCallback callback) {
        if (callback != null) {
            // Called synchronously here; the SDK answers after binding.
            callback.onServiceDisconnect();
        }
    }
}
