package com.ctrip.ubt.mobile.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process, permission and stack helpers of the UBT SDK.
 */
public class SystemUtil {

    public static boolean checkHasPermissions(String permission) {
        Context context = DispatcherContext.getInstance().getContext();
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getCurrentProcessName() {
        Context context = DispatcherContext.getInstance().getContext();
        if (context == null) return "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        return context.getPackageName();
    }

    /** The last known location, or null without permission or fix. */
    @SuppressLint("MissingPermission")
    public static Location getGPSLocation(Context context) {
        if (context == null || !checkHasPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) return "";
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
