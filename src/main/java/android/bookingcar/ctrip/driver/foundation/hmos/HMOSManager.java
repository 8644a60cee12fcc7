/*
 * Detects HarmonyOS, launches components through the Huawei ability API, and builds explicit
 * intents for them.
 */
package android.bookingcar.ctrip.driver.foundation.hmos;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.huawei.ohos.localability.AbilityUtils;

import ctrip.foundation.FoundationContextHolder;

public class HMOSManager {
    public static boolean isHarmonyOs() {
        Context context = FoundationContextHolder.getContext();
        // Reads the system string resource config_os_brand from the android package. Any failure,
        // such as the resource not existing on a plain Android build, is caught and reported as
        // not HarmonyOS.
        try {
            Resources resource = Resources.getSystem();
            @SuppressLint("DiscouragedApi") String sOSBrand = context.getString(resource.getIdentifier("config_os_brand",
                    "string",
                    "android"));
            return sOSBrand.equals("harmony");
        } catch (Throwable e) {
            return false;
        }
    }
    public static void startAbility(Context context, Intent intent) {
        AbilityUtils.startAbility(context, intent);
    }
    public static Intent createComponentIntent(String pkgName, String clsName) {
        Intent launchIntent = new Intent();
        // Sets an explicit component, so the intent targets exactly this package and class.
        launchIntent.setComponent(new ComponentName(pkgName, clsName));
        return launchIntent;
    }

}
