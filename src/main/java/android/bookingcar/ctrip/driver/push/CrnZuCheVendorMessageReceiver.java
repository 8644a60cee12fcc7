/*
 * Push receiver that leaves message delivery to the base receiver and re-registers push for the
 * stored user id whenever a new token arrives. Incoming messages are ignored.
 */
package android.bookingcar.ctrip.driver.push;

import android.bookingcar.ctrip.driver.base.Application;
import android.content.Context;
import android.content.Intent;

import ctrip.android.pushsdkv2.CtripPushMessage;
import ctrip.android.pushsdkv2.receiver.CtripPushMessageReceiver;
import ctrip.foundation.sp.SharedPreferenceUtil;

public class CrnZuCheVendorMessageReceiver extends CtripPushMessageReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onToken(Context context, String provider, String token) {
        // The uid comes from shared preferences and is empty when none is stored; registration
        // gets only this uid, not the provider or token.
        String uid = SharedPreferenceUtil.getString("uid", "");
        Application.instance.registerPush(uid);
    }

    @Override
    public void onMessage(Context context, CtripPushMessage message) {
    }

}
