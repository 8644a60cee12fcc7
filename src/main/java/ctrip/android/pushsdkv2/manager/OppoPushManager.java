/*
 * Registers with the Heytap push SDK using credentials read from the app's manifest meta-data. The
 * constructor loads OPPO_APP_KEY and OPPO_APP_SECRET and prepares a callback that stores the
 * registration id. registerPush passes all three to PushManager, while turnOnPush and turnOffPush
 * map to resumePush and pausePush. All methods except getPushToken swallow exceptions.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;

import ctrip.android.pushsdkv2.utils.StorageUtil;

public class OppoPushManager extends BasePushManager {

    private static final String TAG = "OppoPushManager";

    private String appKey;
    private String appSecret;
    private PushCallback pushCallback;

    public OppoPushManager(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Strips every "OPPO_" occurrence, so "OPPO_abc" becomes "abc". Missing meta-data
            // throws inside this try and leaves the fields null.
            appKey = applicationInfo.metaData.getString("OPPO_APP_KEY").replace("OPPO_", "");
            appSecret = applicationInfo.metaData.getString("OPPO_APP_SECRET").replace("OPPO_", "");
            pushCallback = new PushAdapter() {
                @Override
                public void onRegister(int responseCode, String s) {
                    // Only response code 0 saves the id, prefixed with "OP_", so "x1" is stored as
                    // "OP_x1".
                    if (responseCode == 0) {
                        StorageUtil.savePushToken(context, "OP_" + s, "OP_");
                    }
                }
            };
        } catch (Exception e) {
            String err = e.toString();
        }
    }

    @Override
    public void registerPush(Context context) {
        try {
            // Without both credentials, as after a failed constructor, registration is skipped and
            // no callback fires.
            if (TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(appKey)) {
                return;
            }
            PushManager.getInstance().register(context, appKey, appSecret, pushCallback);
        } catch (Exception e) {
            String err = e.toString();
        }
    }

    @Override
    public void turnOnPush(Context context) {
        try {
            PushManager.getInstance().resumePush();
        } catch (Exception e) {
            String err = e.toString();
        }
    }

    @Override
    public void turnOffPush(Context context) {
        try {
            PushManager.getInstance().pausePush();
        } catch (Exception e) {
            String err = e.toString();
        }
    }

    @Override
    public String getPushToken(Context context) {
        // Returns an empty string immediately; the SDK's registration id is not read here.
        PushManager.getInstance().getRegister();
        return "";
    }

}
