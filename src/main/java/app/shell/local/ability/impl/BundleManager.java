/*
 * Talks to the bundle manager through raw binder transactions. Every query looks the service up
 * again by reflection on the hidden ServiceManager, then runs one transaction through call, which
 * writes the interface token and turns any failure into null or false. Installing first asks the
 * bundle manager for the installer binder, then sends the installer the file list and the callback
 * binder. getPackageInfo alone uses Android's own package manager.
 */
package app.shell.local.ability.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.ohos.localability.base.IInstallerCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Client of the HarmonyOS bundle manager service. The service is looked up in the system's
 * service list; on an Android device without it every query finds nothing.
 */
public class BundleManager {
    public static final BundleManager instance = new BundleManager();

    public static final String BUNDLE_MANAGER_SERVICE = "bundle_mgr";
    public static final String BUNDLE_MANAGER_TOKEN = "OHOS.Appexecfwk.IBundleMgr";

    /**
     * Transaction codes of the bundle manager interface; each must match the service's numbering
     * for that method.
     */
    public static final int CODE_GET_LAUNCH_INTENT = 1;
    public static final int CODE_HAS_BUNDLE = 2;
    public static final int CODE_GET_INSTALLER = 3;
    public static final int CODE_QUERY_ABILITY = 4;

    /**
     * Belongs to the installer interface, which numbers its own transactions, so it may share a
     * value with the codes above.
     */
    public static final int CODE_INSTALL = 0;

    /**
     * Reads a system property, or "" when it is unset or can't be read.
     */
    public String getSystemProperty(String key) {
        try {
            // The class is hidden from the public SDK, so it is reached by reflection. Any failure
            // there, a missing class included, ends in the catch.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The bundle manager service, or null where the system has none.
     */
    public IBinder getBundleManagerBinder() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            // Nothing is cached, so a service that appears or restarts is found on the next call.
            return (IBinder) getService.invoke(null, BUNDLE_MANAGER_SERVICE);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Writes a call's arguments after the interface token, runs it and reads its answer. */
    private interface Call<T> {
        T run(Parcel data, Parcel reply) throws RemoteException;
    }

    /** One call to a system service under the given interface token; the fallback when it fails. */
    private static <T> T call(String token, T fallback, Call<T> call) {
        // Parcels come from a shared pool and are always returned to it in finally, whatever the
        // call's outcome.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token is written first so the service can check the interface before it reads
            // the arguments the lambda writes after it.
            data.writeInterfaceToken(token);
            return call.run(data, reply);
        } catch (RemoteException | RuntimeException e) {
            return fallback;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The bundle installer the bundle manager hands out, or null.
     */
    public IBinder getInstallerBinder() {
        IBinder bundleManager = getBundleManagerBinder();
        if (bundleManager == null) {
            return null;
        }
        return call(BUNDLE_MANAGER_TOKEN, null, (data, reply) ->
                bundleManager.transact(CODE_GET_INSTALLER, data, reply, 0) ? reply.readStrongBinder() : null);
    }

    public Intent getLaunchIntent(String bundleName) {
        IBinder bundleManager = getBundleManagerBinder();
        if (bundleManager == null) {
            return null;
        }
        return call(BUNDLE_MANAGER_TOKEN, null, (data, reply) -> {
            data.writeString(bundleName);
            // The reply holds a non-zero int before a present intent and a zero when there is
            // none, so the intent is read only after that flag.
            return bundleManager.transact(CODE_GET_LAUNCH_INTENT, data, reply, 0) && reply.readInt() != 0
                    ? Intent.CREATOR.createFromParcel(reply) : null;
        });
    }

    /**
     * The Android package of the bundle's shell, or null when it is not installed.
     */
    public PackageInfo getPackageInfo(Context context, String bundleName, int flag) {
        if (context == null || bundleName == null) {
            return null;
        }
        try {
            // Uses Android's own package manager, so this works whether or not the bundle manager
            // exists.
            return context.getPackageManager().getPackageInfo(bundleName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean hasBundle(String bundleName) {
        IBinder bundleManager = getBundleManagerBinder();
        if (bundleManager == null) {
            return false;
        }
        return call(BUNDLE_MANAGER_TOKEN, false, (data, reply) -> {
            data.writeString(bundleName);
            return bundleManager.transact(CODE_HAS_BUNDLE, data, reply, 0) && reply.readInt() != 0;
        });
    }

    /**
     * Hands the bundle files to the installer; false when there is no installer or it refuses.
     */
    public boolean installBundles(Context context, ArrayList<String> files, IInstallerCallback callback) {
        IBinder installer = getInstallerBinder();
        if (installer == null || files == null || files.isEmpty()) {
            return false;
        }
        return call("OHOS.Appexecfwk.IBundleInstaller", false, (data, reply) -> {
            data.writeStringList(files);
            data.writeStrongBinder(callback == null ? null : callback.asBinder());
            // True only says the installer took the transaction; the install's outcome is not part
            // of this result.
            return installer.transact(CODE_INSTALL, data, reply, 0);
        });
    }
}
