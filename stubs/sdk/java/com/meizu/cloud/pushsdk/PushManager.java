// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk). No push service on this device:
// registering makes a push id from the app's package and app id (the same inputs give the same id),
// keeps it, and sends the registration feedback to the app's MzPushMessageReceiver; switching push
// keeps the choice and reports it the same way.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "meizu_push_standin";

    /**
     * Never fails here and asks no server; the real register gets its push id from Meizu's push
     * service, which can refuse.
     */
    public static void register(Context context, String appId, String appKey) {
        String pushId = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId + ":" + appKey).getBytes()).toString().replace("-", "");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("pushId", pushId).apply();
        Intent feedback = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK).setPackage(context.getPackageName());
        feedback.putExtra("pushId", pushId);
        context.sendBroadcast(feedback);
    }

    public static String getPushId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("pushId", null);
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, int pushType, boolean switcher) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("switch_" + pushType, switcher).apply();
        Intent feedback = new Intent(MzPushMessageReceiver.ACTION_SWITCH_FEEDBACK).setPackage(context.getPackageName());
        // Always "200" whatever the arguments; pushId, appId and appKey are ignored, where the
        // real SDK reports the push server's answer.
        feedback.putExtra("code", "200");
        context.sendBroadcast(feedback);
    }
}
