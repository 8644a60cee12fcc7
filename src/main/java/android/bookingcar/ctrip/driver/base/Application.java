/*
 * Starts the driver app's process and ties it to the foundation and push services. onCreate first
 * publishes this instance and its context to FoundationContextHolder, where
 * getBaseApplicationContext later reads them. It then runs the BaseLibsInit steps in a fixed
 * order: crash capture, then the libraries, then UBT. Last, it starts registration with the device
 * vendor's push channel. registerPush is called separately with a user id and forwards whatever
 * push token StorageUtil holds by then.
 */
package android.bookingcar.ctrip.driver.base;

import android.bookingcar.ctrip.driver.foundation.BaseLibsInit;
import android.bookingcar.ctrip.driver.foundation.CommonConfigHolder;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.pushsdkv2.manager.HWPushManager;
import ctrip.android.pushsdkv2.manager.OppoPushManager;
import ctrip.android.pushsdkv2.service.XMIntentService;
import ctrip.android.pushsdkv2.utils.DeviceUtil;
import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.android.service.push.PushRegisterManager;
import ctrip.foundation.FoundationContextHolder;

/**
 * The driver app's process: sets up crash capture, the libraries and UBT at start, and registers
 * the push token with the server for a user.
 */
public class Application extends android.app.Application {

    /** The app's ids with the Meizu and Xiaomi push services. */
    static final String MEIZU_APP_ID = "131088";
    static final String MEIZU_APP_KEY = "5ca1a4cfea820c1c";
    static final String XIAOMI_APP_ID = "2882303761520118";
    static final String XIAOMI_APP_KEY = "5601811801118";

    /**
     * Assigned in onCreate, so it is null until the platform has created and started this
     * application object.
     */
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
        // Done before any BaseLibsInit call, so the context is already in place for everything
        // this method calls afterwards.
        FoundationContextHolder.setContext(this);
        FoundationContextHolder.setApplication(this);
        // Crash capture is set up before the other initialisers, so it is already active while
        // they run.
        BaseLibsInit.initCrashReporter(this);
        BaseLibsInit.initLibs(this);
        BaseLibsInit.initUBT(this);
        registerVendorPush();
    }

    /**
     * Registers with the push channel of this device's vendor; the token comes back to
     * CrnZuCheVendorMessageReceiver, which sends it to the push service.
     */
    private void registerVendorPush() {
        // Only the first matching vendor check registers. A device that matches none of the four
        // gets no vendor channel from here, and registerPush then returns early for as long as no
        // token is stored.
        if (DeviceUtil.isHWDevice(this)) {
            new HWPushManager(this).registerPush(this);
        } else if (DeviceUtil.isOppoDevice(this)) {
            new OppoPushManager(this).registerPush(this);
        } else if (DeviceUtil.isMZDevice(this)) {
            // These two vendor channels share one intent service. The action tells them apart, and
            // this app's id and key travel as extras.
            startService(new Intent(this, XMIntentService.class).setAction(XMIntentService.MZ_REGISTER_ACTION)
                    .putExtra("appId", MEIZU_APP_ID).putExtra("appKey", MEIZU_APP_KEY));
        } else if (DeviceUtil.isXMDevice(this)) {
            startService(new Intent(this, XMIntentService.class).setAction(XMIntentService.XM_REGISTER_ACTION)
                    .putExtra("appId", XIAOMI_APP_ID).putExtra("appKey", XIAOMI_APP_KEY));
        }
    }

    /**
     * Sends this device's push token, once it has one, for the user (logged in when uid is set) to
     * the push service.
     */
    public void registerPush(String uid) {
        // Without a stored token there is nothing to send, and the call is dropped rather than
        // queued. It has to be made again once a token exists.
        if (!StorageUtil.hasTokens(this)) {
            return;
        }
        // The login flag follows uid: a null or empty uid registers the device as logged out, and
        // any other value registers it as logged in.
        PushRegisterManager.registerPush(this, CommonConfigHolder.appKey, uid, StorageUtil.getPushToken(this), "",
                !TextUtils.isEmpty(uid), null);
    }
}
