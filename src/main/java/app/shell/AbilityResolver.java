/*
 * Routes intents either to HarmonyOS abilities or to ordinary Android components. Queries and
 * installs go to the bundle manager and installer binders from BundleManager as raw Parcel
 * transactions, each led by an interface token. When those binders are null, lookups yield null
 * and the Android intent is used unchanged. A resolved ability is turned into LaunchData and
 * started by rewriting the intent to its shell class, then starting that class as an activity or a
 * service. Starts run the lookup on a background thread through StartAbilityTask.
 */
package app.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.shell.local.ability.impl.BundleManager;

import com.huawei.ohos.localability.base.IInstallerCallback;

/**
 * Resolves intents to HarmonyOS abilities through the bundle manager and starts them through
 * their Android shell components. Where the system has no bundle manager (a plain Android
 * device), nothing resolves and the intent is handed to Android as it is.
 */
public class AbilityResolver {
    public static final AbilityResolver instance = new AbilityResolver();

    /**
     * A second name for the same object.
     */
    public static final AbilityResolver INSTANCE = instance;

    /**
     * Written first into every installer transaction.
     */
    public static final String INSTALLER_TOKEN = "OHOS.Appexecfwk.IBundleInstaller";

    /**
     * Transaction codes sent to the installer binder.
     */
    public static final int CODE_INSTALL_ABILITY = 2;

    public static final int CODE_CANCEL_INSTALL = 3;

    /**
     * Result code given to an install callback when there is no installer.
     */
    public static final int RESULT_NO_INSTALLER = 1;

    /**
     * Queries the bundle manager for the ability the intent names, or null when none.
     */
    public static AbilityInfo resolve(AbilityResolver dispatcher, Intent intent) {
        // Static entry point that defers to the given resolver's queryAbility.
        return dispatcher.queryAbility(intent);
    }

    public AbilityInfo queryAbility(Intent intent) {
        IBinder bundleManager = BundleManager.instance.getBundleManagerBinder();
        // Returns null with no IPC when there is no bundle manager or no intent.
        if (bundleManager == null || intent == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BundleManager.BUNDLE_MANAGER_TOKEN);
            intent.writeToParcel(data, 0);
            // A false transact or a zero flag in the reply both mean no ability; a non-zero flag
            // means an AbilityInfo follows in the reply.
            if (bundleManager.transact(BundleManager.CODE_QUERY_ABILITY, data, reply, 0) && reply.readInt() != 0) {
                return AbilityInfo.CREATOR.createFromParcel(reply);
            }
        } catch (RemoteException | RuntimeException e) {
        } finally {
            // Both parcels are recycled on every path; a remote or runtime failure is swallowed
            // and the method returns null.
            data.recycle();
            reply.recycle();
        }
        return null;
    }

    public boolean isAbilityAvailable(Context context, Intent intent) {
        // The context is not used; availability is just a non-null lookup.
        return resolve(this, intent) != null;
    }

    public void startAbility(Context context, Intent intent) {
        // -1 means no result is expected, so startActivity does a plain start.
        startAbilityForResult(context, intent, -1);
    }

    /**
     * With a bundle manager the lookup runs off the caller's thread (StartAbilityTask); without
     * one the intent is started as an Android component.
     */
    public void startAbilityForResult(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            // Thrown here, on the caller's thread, before any background work begins.
            throw new IllegalArgumentException("context or intent is null, can't start ability");
        }
        // Without a bundle manager nothing can resolve, so the intent goes to Android directly on
        // this thread.
        if (BundleManager.instance.getBundleManagerBinder() == null) {
            startActivity(context, intent, requestCode);
            return;
        }
        // transact with flags 0 blocks until the reply arrives, so each start runs the lookup on a
        // new thread.
        new Thread(new StartAbilityTask(this, intent, context, requestCode), "startAbility").start();
    }

    public void stopAbility(Context context, Intent intent) {
        AbilityInfo abilityInfo = resolve(this, intent);
        LaunchData launchData = LaunchDataFactory.fromAbilityInfo(abilityInfo);
        // When launchData is null, the original intent is stopped as it stands; otherwise the
        // shell component is stopped.
        context.stopService(launchData == null ? intent : shellIntent(launchData, intent));
    }

    public boolean connectAbility(Context context, Intent intent, ServiceConnection conn) {
        AbilityInfo abilityInfo = resolve(this, intent);
        LaunchData launchData = LaunchDataFactory.fromAbilityInfo(abilityInfo);
        Intent target = launchData == null ? intent : shellIntent(launchData, intent);
        // BIND_AUTO_CREATE creates the service if it is not running; the return value is
        // bindService's own.
        return context.bindService(target, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Throws SecurityException when the ability is not exported to other bundles or the caller
     * lacks the permission it requires.
     */
    public void checkLaunchPermission(Context context, LaunchData launchData, Intent intent, boolean fromUpdate,
        int requestCode) {
        AbilityInfo abilityInfo = launchData.abilityInfo;
        // An ability in the caller's own package passes even when not exported.
        if (!abilityInfo.exported && !context.getPackageName().equals(abilityInfo.packageName)) {
            throw new SecurityException("ability " + abilityInfo.abilityName + " is not exported");
        }
        String permission = abilityInfo.requiredPermission;
        // A null or empty required permission skips the check; checkCallingOrSelfPermission also
        // accepts a grant held by an IPC caller.
        if (permission != null && !permission.isEmpty()
            && context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("permission " + permission + " is required");
        }
    }

    /**
     * Starts the ability's shell component: an activity for a page, a service otherwise.
     */
    public void launchAbility(Context context, LaunchData launchData, Intent intent, int requestCode) {
        Intent target = shellIntent(launchData, intent);
        // Only the SERVICE type goes to startService; every other type is started as an activity.
        if (launchData.abilityInfo.type == AbilityInfo.AbilityType.SERVICE) {
            context.startService(target);
        } else {
            startActivity(context, target, requestCode);
        }
    }

    /**
     * Starts an ability once its updates are installed.
     */
    public void startAbility(Context context, LaunchData launchData, Intent intent, boolean fromUpdate,
        int requestCode) {
        // A refused check ends the start here: the ability is not launched, and the exception does
        // not reach the caller.
        try {
            checkLaunchPermission(context, launchData, intent, fromUpdate, requestCode);
        } catch (SecurityException exception) {
            return;
        }
        launchAbility(context, launchData, intent, requestCode);
    }

    /**
     * Asks the installer to fetch and install the ability's bundle; without an installer the
     * callback is told at once that it failed.
     */
    public void installAbility(AbilityInfo abilityInfo, boolean isUpdate, IInstallerCallback callback) {
        IBinder installer = BundleManager.instance.getInstallerBinder();
        if (installer == null) {
            // The callback hears RESULT_NO_INSTALLER synchronously, on the caller's thread.
            finish(callback, RESULT_NO_INSTALLER, "no bundle installer");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INSTALLER_TOKEN);
            abilityInfo.writeToParcel(data, 0);
            // Written in this order: token, ability info, the update flag as 1 or 0, then the
            // callback's binder or null.
            data.writeInt(isUpdate ? 1 : 0);
            data.writeStrongBinder(callback == null ? null : callback.asBinder());
            // Only a rejected transaction is reported here; once the installer accepts it, this
            // method does not call the callback itself, but passes the callback's binder along.
            if (!installer.transact(CODE_INSTALL_ABILITY, data, reply, 0)) {
                finish(callback, RESULT_NO_INSTALLER, "install transact failed");
            }
        } catch (RemoteException | RuntimeException e) {
            // A remote or runtime failure also reaches the callback, with the exception's text as
            // the message.
            finish(callback, RESULT_NO_INSTALLER, String.valueOf(e));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Names the install by bundle name only; a missing installer or a failed transaction is
     * ignored.
     */
    public void cancelInstall(AbilityInfo abilityInfo) {
        IBinder installer = BundleManager.instance.getInstallerBinder();
        if (installer == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INSTALLER_TOKEN);
            data.writeString(abilityInfo.bundleName);
            installer.transact(CODE_CANCEL_INSTALL, data, reply, 0);
        } catch (RemoteException | RuntimeException e) {
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * A null callback is ignored, and a RemoteException from the callback is swallowed, so this
     * method never throws one.
     */
    public static void finish(IInstallerCallback callback, int resultCode, String resultMsg) {
        if (callback == null) {
            return;
        }
        try {
            callback.onFinished(resultCode, resultMsg);
        } catch (RemoteException e) {
        }
    }

    public static Intent shellIntent(LaunchData launchData, Intent intent) {
        // Copies the intent, so the caller's intent stays unchanged while action, data and extras
        // carry over.
        Intent target = new Intent(intent);
        // With no shell class, the copy keeps the original component.
        if (launchData.className != null) {
            target.setClassName(launchData.abilityInfo.packageName, launchData.className);
        }
        return target;
    }

    public static void startActivity(Context context, Intent intent, int requestCode) {
        // requestCode 5 from an activity starts for a result; -1, or any non-activity context,
        // gives a plain start.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // An activity started from a non-activity context needs a new task; the flag is
                // added to the passed intent itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
