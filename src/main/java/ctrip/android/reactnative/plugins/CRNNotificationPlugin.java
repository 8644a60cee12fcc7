/*
 * Turns a JS "post" call into an Android broadcast, with the action taken from the notification
 * name and the info string as an extra.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

public class CRNNotificationPlugin implements CRNPlugin {

    /**
     * Its two fields are filled from the request by convertToPOJO.
     */
    @ProguardKeep
    public static class NotificationParams {
        public String notificationInfo;
        public String notificationName;
    }

    @Override
    public String getPluginName() {
        return "Notification";
    }

    @CRNPluginMethod("post")
    public void post(Activity activity, String function, ReadableMap readableMap, Callback callback) {
        NotificationParams notificationParams = ReactNativeJson.convertToPOJO(readableMap, NotificationParams.class);
        // The notification name becomes the intent action, and receivers read the info under the
        // extra key "notificationInfo".
        Intent intent = new Intent(notificationParams.notificationName);
        intent.putExtra("notificationInfo", notificationParams.notificationInfo);
        Context context = FoundationContextHolder.context;
        if (context != null) {
            // Setting the package limits delivery to this app's own receivers. If
            // FoundationContextHolder.context is null, nothing is sent.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
