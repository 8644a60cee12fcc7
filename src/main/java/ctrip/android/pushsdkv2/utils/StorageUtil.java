/*
 * Stores the current token in a private preferences file and, when it changes, broadcasts it to
 * this app's own receivers. getPushToken and hasTokens read only that current token.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.receiver.CtripPushMessageReceiver;

/**
 * Keeps the vendor push token. A token is stored with its vendor prefix ("MZ_", "OP_", ...) and
 * handed to the app's CtripPushMessageReceiver, which registers it with the server.
 */
public class StorageUtil {

    /**
     * Name of the private SharedPreferences file; KEY_TOKEN holds the latest token from any
     * vendor.
     */
    private static final String PREFS = "ctrip_push_sdk_v2";
    private static final String KEY_TOKEN = "push_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPushToken(Context context) {
        // Returns an empty string until a token has been saved.
        return prefs(context).getString(KEY_TOKEN, "");
    }

    /**
     * Stores the token as the current one and under its vendor prefix; a changed token is
     * announced to the app.
     */
    public static void savePushToken(Context context, String token, String prefix) {
        // Empty or null tokens are ignored, so this method never clears a stored token.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Read before the write, so the comparison sees the previous token.
        String old = getPushToken(context);
        // One apply writes both keys; prefix "HW_" gives "push_token" and "push_token_HW_". The
        // values are visible at once, and the disk write happens in the background.
        prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_TOKEN + "_" + prefix, token).apply();
        if (!token.equals(old)) {
            Intent intent = new Intent(CtripPushMessageReceiver.ACTION_TOKEN);
            // setPackage limits the broadcast to this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra(CtripPushMessageReceiver.EXTRA_PROVIDER, prefix);
            intent.putExtra(CtripPushMessageReceiver.EXTRA_TOKEN, token);
            context.sendBroadcast(intent);
        }
    }

    public static boolean hasTokens(Context context) {
        return !TextUtils.isEmpty(getPushToken(context));
    }
}
