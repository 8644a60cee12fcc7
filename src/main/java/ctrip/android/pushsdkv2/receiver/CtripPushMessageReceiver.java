/*
 * Receives the two broadcasts the push SDK sends and hands them to abstract callbacks; intents
 * with any other action, and a message extra that is not a CtripPushMessage, are ignored.
 */
package ctrip.android.pushsdkv2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.pushsdkv2.CtripPushMessage;

/**
 * The app's end of the vendor push channels: a new token (from StorageUtil.savePushToken) goes to
 * onToken, a delivered message to onMessage.
 */
public abstract class CtripPushMessageReceiver extends BroadcastReceiver {
    /**
     * Action of the broadcast that StorageUtil.savePushToken sends when the stored token changes.
     */
    public static final String ACTION_TOKEN = "ctrip.android.pushsdkv2.action.TOKEN";
    public static final String ACTION_MESSAGE = "ctrip.android.pushsdkv2.action.MESSAGE";
    /**
     * Holds the vendor prefix passed to savePushToken, such as "HW_".
     */
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_TOKEN.equals(intent.getAction())) {
            // Either extra may be null if the sender left it out.
            onToken(context, intent.getStringExtra(EXTRA_PROVIDER), intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
            if (message instanceof CtripPushMessage) {
                onMessage(context, (CtripPushMessage) message);
            }
        }
    }

    public abstract void onToken(Context context, String provider, String token);

    public abstract void onMessage(Context context, CtripPushMessage message);
}
