// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): the app's receiver of the push
// service's broadcasts (registration feedback, messages).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_SWITCH_FEEDBACK = "com.meizu.flyme.push.intent.SWITCH.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Only these three actions are handled, so onRegister, onUnRegister, onUnRegisterStatus,
        // onSubAliasStatus and onSubTagsStatus are never called from here; the Meizu SDK's
        // receiver also dispatches unregister, alias and tag feedback.
        if (ACTION_REGISTER_FEEDBACK.equals(intent.getAction())) {
            String pushId = intent.getStringExtra("pushId");
            onRegisterStatus(context, new RegisterStatus(pushId == null ? "110000" : "200", pushId));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"));
        } else if (ACTION_SWITCH_FEEDBACK.equals(intent.getAction())) {
            onPushStatus(context, new PushSwitchStatus(intent.getStringExtra("code")));
        }
    }

    public abstract void onMessage(Context context, String message);

    @Deprecated
    public abstract void onRegister(Context context, String pushId);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    @Deprecated
    public abstract void onUnRegister(Context context, boolean success);
}
