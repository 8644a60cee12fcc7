/*
 * Static bridge to BundleManager.instance: most methods forward their arguments unchanged.
 * getDeviceInfo builds a DeviceInfo from two system properties. uninstallBundle builds a raw
 * Parcel request by hand and sends it to the installer binder. The CODE_ constants are plain ints
 * 0 to 10, and DEFAULT_CODE equals CODE_0.
 */
package com.huawei.ohos.localability;

import app.shell.local.ability.impl.BundleManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.ohos.localability.base.DeviceInfo;
import com.huawei.ohos.localability.base.IInstallerCallback;
import com.huawei.ohos.localability.base.InstallParam;

import java.util.ArrayList;

public class BundleAdapter {

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;

    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int CODE_10 = 10;

    public static final int DEFAULT_CODE = 0;

    public static DeviceInfo getDeviceInfo() {
        BundleManager bundleManager = BundleManager.instance;
        String deviceType = bundleManager.getSystemProperty("ro.build.characteristics");
        String apiVersion = bundleManager.getSystemProperty("ro.build.ohos.apiversion");

        // The version stays 0 when the property is null or empty; "9" becomes 9, and a non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        int version = 0;
        if ((apiVersion != null) && (!"".equals(apiVersion))) {
            version = Integer.valueOf(apiVersion);
        }
        return new DeviceInfo(deviceType, version);
    }

    public static Intent getLaunchIntent(String bundleName) {
        return BundleManager.instance.getLaunchIntent(bundleName);
    }

    public static PackageInfo getPackageInfo(Context context, String bundleName, int flag) {
        return BundleManager.instance.getPackageInfo(context, bundleName, flag);
    }

    public static boolean installBundles(Context context, ArrayList<String> files,
        InstallParam installParam, IInstallerCallback callback) {
        return BundleManager.instance.installBundles(context, files, callback);
    }

    public static boolean hasBundle(String bundleName) {
        return BundleManager.instance.hasBundle(bundleName);
    }

    public static void uninstallBundle(String bundleName, InstallParam installParam, IInstallerCallback callback) {
        // When no installer binder is returned, the method does nothing and the callback is never
        // invoked.
        IBinder bundleMgrAgent = BundleManager.instance.getInstallerBinder();
        if (bundleMgrAgent != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // Parcel fields are read back by position, so this order sets the request layout.
            // installParam must be non-null, and only its installFlag is sent.
            data.writeInterfaceToken("OHOS.Appexecfwk.IBundleInstaller");
            data.writeString(bundleName);
            data.writeInt(installParam.installFlag);
            // A null callback writes a null binder instead of calling asBinder on null.
            data.writeStrongBinder(callback == null ? null : callback.asBinder());
            // A RemoteException from transact is caught here and not passed to the caller.
            try {
                // Transaction code 1 is the uninstall request
                if (bundleMgrAgent.transact(1, data, reply,
                    IBinder.FLAG_ONEWAY)) {
                    int result = reply.readInt();
                    if (result != 0) {
                        String resultMessage = "uninstall: transact failed, result is" + result;
                    }
                }
            } catch (RemoteException error) {
            }
        }
    }
}
