/*
 * Each vendor channel subclasses this and implements all four operations, each of which receives
 * the Context it works with.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;

/**
 * One vendor push channel: register for a token, switch delivery on or off, read the token.
 */
public abstract class BasePushManager {

    public abstract void registerPush(Context context);

    public abstract void turnOnPush(Context context);

    public abstract void turnOffPush(Context context);

    public abstract String getPushToken(Context context);
}
