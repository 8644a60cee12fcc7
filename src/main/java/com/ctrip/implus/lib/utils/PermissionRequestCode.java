/*
 * Runs a callback at once when the activity already holds the permissions it needs, and otherwise
 * asks the system for them under a request code. The callback is not kept, so after the user
 * answers, the activity must handle the result for that code itself.
 */
package com.ctrip.implus.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs an action once the permissions it needs are granted; asks for them otherwise.
 */
public class PermissionRequestCode {

    /**
     * The two codes differ so that the activity's permission result can tell which request it
     * answers.
     */
    public static final int REQUEST_RECORD_AUDIO = 0x101;
    public static final int REQUEST_NETWORK_STATE = 0x102;

    public interface AfterPermission {
        void afterPermission();
    }

    public static void afterRecordPermission(Activity activity, AfterPermission after) {
        request(activity, after, REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public static void afterNetworkStatePermission(Activity activity, AfterPermission after) {
        request(activity, after, REQUEST_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private static void request(Activity activity, AfterPermission after, int code, String... permissions) {
        if (activity == null) return;
        for (String permission : permissions) {
            // One missing permission is enough: all listed permissions are then requested together
            // and the callback is skipped.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, code);
                return;
            }
        }
        if (after != null) after.afterPermission();
    }
}
