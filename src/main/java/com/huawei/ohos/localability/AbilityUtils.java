package com.huawei.ohos.localability;

import app.shell.AbilityResolver;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Class for Ability operation, including start Ability, connect Ability and so on.
 */
public class AbilityUtils {
    /**
     * Install-on-demand key for Intent.
     */
    public static String INSTALL_ON_DEMAND_KEY = "ohos.extra.param.key.INSTALL_ON_DEMAND";

    /**
     * Connect to the Service associated with the input Intent.
     *
     * @param context the caller's context to bind the ability to
     * @param intent Service Intent
     * @param conn Callbacks for Service binding
     * @return result of the connect request
     */
    public static boolean connectAbility(Context context, Intent intent, ServiceConnection conn) {
        // Unlike disconnectAbility, this does no null check of its own before delegating.
        return AbilityResolver.instance.connectAbility(context, intent, conn);
    }

    /**
     * Disconnect from the Ability.
     *
     * @param context context to use to let system to process the intent.
     * @param conn Callbacks for Service binding
     */
    public static void disconnectAbility(Context context, ServiceConnection conn) {
        // Fails fast with a clear message instead of letting unbindService hit a null context.
        if (context == null) {
            throw new IllegalArgumentException("context is null, can't disconnect ability");
        }
        // conn must be the same connection that was bound, or the platform rejects the unbind.
        context.unbindService(conn);
    }

    /**
     * Start an ability according to the input Intent.
     *
     * @param context Context to use to let system to process the intent.
     * @param intent Explicit Intent
     */
    public static void startAbility(Context context, Intent intent) {
        // The intent should be explicit, since the resolver is handed it as is.
        AbilityResolver.instance.startAbility(context, intent);
    }

    /**
     * Start an ability according to the input Intent and request a result.
     *
     * @param context context of start ability
     * @param intent Intent to start ability
     * @param requestCode Request to get result
     */
    public static void startAbilityForResult(Context context, Intent intent, int requestCode) {
        AbilityResolver.instance.startAbilityForResult(context, intent, requestCode);
    }

    /**
     * Stop the Ability specified by the input Intent.
     *
     * @param context Context to use to let system to process the intent.
     * @param intent Explicit Intent
     */
    public static void stopAbility(Context context, Intent intent) {
        AbilityResolver.instance.stopAbility(context, intent);
    }

    /**
     * Check whether a Ability exists.
     *
     * @param context Context of the Ability.
     * @param intent the intent to start the Ability.
     * @return true if the Ability exists.
     */
    public static boolean isAbilityAvailable(Context context, Intent intent) {
        // Only reports availability and starts nothing, so it can guard a later startAbility call.
        return AbilityResolver.instance.isAbilityAvailable(context, intent);
    }

}
