/*
 * Handles callbacks from the Meizu push SDK and acts only on a successful registration status: it
 * stores the push id with an "MZ_" prefix through StorageUtil. If no token was stored before, it
 * also broadcasts an intent so the app learns that a token now exists. All other callbacks are
 * left empty.
 */
package ctrip.android.pushsdkv2.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import ctrip.android.pushsdkv2.utils.StorageUtil;

public class FlyMePushReceiver extends MzPushMessageReceiver {
    private static final String TAG = "FlyMePushReceiver";

    @Override
    public void onMessage(Context context, String message) {

    }

    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The status code is compared as the string "200". Any other code is ignored and leaves
        // the stored token unchanged.
        if ("200".equals(registerStatus.getCode())) {

            // The old token must be read before saving, because the save overwrites it and the
            // first-time check would then always see a value.
            String oldToken = StorageUtil.getPushToken(context);
            // For example, push id "abc" is stored as "MZ_abc".
            String newToken = "MZ_" + registerStatus.getPushId();
            StorageUtil.savePushToken(context, newToken, "MZ_");
            // 首次获取到token时通知应用
            if(TextUtils.isEmpty(oldToken)){
                Intent intent =new Intent("ctrip.android.view.pushv2.flyme.newtoken");
                context.sendBroadcast(intent);
            }

        }

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onUnRegisterStatus(Context context,
                                   UnRegisterStatus unRegisterStatus) {
        // 调用PushManager.unRegister(context)方法后，会在此回调反注册状态

    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        // 调用PushManager.unRegister(context)方法后，会在此回调反注册状态

    }

}
