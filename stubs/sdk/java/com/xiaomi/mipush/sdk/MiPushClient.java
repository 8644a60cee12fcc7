// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk). No push service on this device:
// registering keeps a registration id made from the app's package and app id, and pausing or
// resuming keeps that choice.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_standin";

    /**
     * appKey is left out of the id and no receiver hears of the result; the real client reports
     * registration to the app's PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId).getBytes()).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
    }

    public static void pausePush(Context context, String category) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("paused", true).apply();
    }

    public static void resumePush(Context context, String category) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("paused", false).apply();
    }
}
