package android.bookingcar.ctrip.driver.base;

import android.bookingcar.ctrip.driver.foundation.BaseLibsInit;
import android.bookingcar.ctrip.driver.foundation.CommonConfigHolder;
import android.content.Context;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.android.service.push.PushRegisterManager;
import ctrip.foundation.FoundationContextHolder;

/**
 * The driver app's process: sets up crash capture, the libraries and UBT at start, and registers
 * the push token with the server for a user.
 */
public class Application extends android.app.Application {

    public static Application instance;

    /**
     * The app's context, as the foundation holds it.
     */
    public static Context getBaseApplicationContext() {
        return FoundationContextHolder.getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FoundationContextHolder.setContext(this);
        FoundationContextHolder.setApplication(this);
        BaseLibsInit.initCrashReporter(this);
        BaseLibsInit.initLibs(this);
        BaseLibsInit.initUBT(this);
    }

    /**
     * Sends this device's push token for the user (logged in when uid is set) to the push service.
     */
    public void registerPush(String uid) {
        PushRegisterManager.registerPush(this, CommonConfigHolder.appKey, uid, StorageUtil.getPushToken(this), "",
                !TextUtils.isEmpty(uid), null);
    }
}
