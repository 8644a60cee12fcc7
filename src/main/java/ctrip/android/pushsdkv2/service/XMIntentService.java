/*
 * Runs as a worker service that turns six action strings into calls on the Xiaomi and Meizu push
 * SDKs, one intent at a time on IntentService's background thread. Both register actions need the
 * "appId" and "appKey" extras. Meizu on and off need those same extras plus a push id the Meizu
 * SDK already holds, so they do nothing until a registration has completed. Xiaomi on and off need
 * no extras, and unknown actions are ignored.
 */
package ctrip.android.pushsdkv2.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XMIntentService extends IntentService {
	public static final String XM_REGISTER_ACTION="ctrip.android.view.pushv2.xiaomi.register";
	public static final String XM_TURN_ON_ACTION="ctrip.android.view.pushv2.xiaomi.turnon";
	public static final String XM_TURN_OFF_ACTION="ctrip.android.view.pushv2.xiaomi.turnoff";
	public static final String MZ_REGISTER_ACTION="ctrip.android.view.pushv2.meizu.register";
	public static final String MZ_TURN_ON_ACTION="ctrip.android.view.pushv2.meizu.turnon";
	public static final String MZ_TURN_OFF_ACTION="ctrip.android.view.pushv2.meizu.turnoff";
	public XMIntentService() {
		super("XMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or a null action ends handling without any SDK call.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if(action.equals(XM_REGISTER_ACTION)){
					String appid = intent.getStringExtra("appId");
					String appkey = intent.getStringExtra("appKey");
					// If either extra is missing or empty, registration is skipped silently and
					// nothing is reported back.
					if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)) {
						MiPushClient.registerPush(this.getApplicationContext(), appid, appkey);
					}
				}else if(action.equals(XM_TURN_ON_ACTION)){
					// Null is passed as the second argument, so only the context controls this
					// call.
					MiPushClient.resumePush(this.getApplicationContext(), null);
				}else if(action.equals(XM_TURN_OFF_ACTION)){
					MiPushClient.pausePush(this.getApplicationContext(), null);
				}else if(action.equals(MZ_REGISTER_ACTION)){
					String appid = intent.getStringExtra("appId");
					String appkey = intent.getStringExtra("appKey");
					if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)) {
						PushManager.register(this.getApplicationContext(), appid,  appkey);
					}
				}else if(action.equals(MZ_TURN_ON_ACTION)){
					String appId = intent.getStringExtra("appId");
					String appKey = intent.getStringExtra("appKey");
					// The push id comes from the Meizu SDK's own state. When it is empty because
					// no registration has succeeded, the switch call is skipped.
					String pushId = PushManager.getPushId(this.getApplicationContext());
					if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(pushId)) {
						// The final argument true turns push on, and the other values are passed
						// exactly as received.
						PushManager.switchPush(this.getApplicationContext(), appId, appKey, pushId, 0, true);
					}
				}else if(action.equals(MZ_TURN_OFF_ACTION)){
					String appId = intent.getStringExtra("appId");
					String appKey = intent.getStringExtra("appKey");
					String pushId = PushManager.getPushId(this.getApplicationContext());
					if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(pushId)) {
						// This is the same switch call with false, which turns push off.
						PushManager.switchPush(this.getApplicationContext(), appId, appKey, pushId, 0, false);
					}
				}
			}
		}
	}
}
