/*
 * Stand-in for the Huawei HiAI vision SDK. There is no HiAI engine on this device, so prepare()
 * answers with an error code, as the SDK does where the engine is missing.
 */
package com.huawei.hiai.vision.barcode;

import android.content.Context;

public class BarcodeDetector {

    public static final int ENGINE_NOT_AVAILABLE = -1;

    public BarcodeDetector(Context context) {
    }

    public int prepare() {
        return ENGINE_NOT_AVAILABLE;
    }
}
