/*
 * Turns a broadcast carrying a chat message into a system notification, reading the message from
 * the "message" parcelable extra.
 */
package com.ctrip.implus.vendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.vendor.utils.NotificationManager;

public class OnlineMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops the broadcast when the client is not initialised, and also when the intent or its
        // message is missing.
        if (intent == null || !IMPlusClient.getInstance().isInitialized()) {
            return;
        }
        Message message = intent.getParcelableExtra("message");
        if (message == null) {
            return;
        }
        NotificationManager.getInstance().showMessageNotification(context, message);
    }
}
