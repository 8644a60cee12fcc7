// Stand-in for the vivo push SDK (com.vivo.push): push is supported on vivo-family brands only.
package com.vivo.push;

import android.content.Context;
import android.os.Build;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Checks the brand only; the real SDK asks whether the system's push service supports it.
     */
    public boolean isSupport() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("vivo") || brand.equals("iqoo");
    }
}
