/*
 * requestPermissions checks its inputs in a fixed order and answers at once when it can. That
 * order is: an error for no permissions, an error for a missing or finishing activity, success
 * when all are held, and an error when the activity is not a ComponentActivity. Otherwise it may
 * show the tip panel, marks every permission as asked in shared preferences and registers a
 * one-shot launcher under a unique key, then launches the system prompt. The answer callback
 * unregisters the launcher, dismisses the panel, re-reads each permission's real state and may
 * offer the settings page.
 */
package ctrip.android.basebusiness.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.permission.dialog.CTPermissionTipDialog;
import ctrip.android.basebusiness.permission.dialog.CTPermissionTipInfoMode;
import ctrip.android.basebusiness.permission.dialog.CTPermissionTipInfoMode.PermissionTypeEnum;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions and answers through a callback with one result per permission, in
 * request order. While the system prompt is up, a tip panel at the top says what each permission
 * is for. Held permissions are answered at once, without a prompt.
 */
public class CTPermissionHelper {

    /**
     * Preference file holding one boolean per permission name, recording that the app has asked
     * for it.
     */
    private static final String SP_NAME = "ct_permission_requested";
    /**
     * Makes each launcher key unique, so overlapping requests on one activity do not share a
     * registration.
     */
    private static final AtomicInteger requestSeq = new AtomicInteger();
    /**
     * Process-wide switch for the tip panel; off by default.
     */
    private static boolean permissionTipDialogEnable = false;

    public static class PermissionResult {
        /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED */
        public int grantResult;

        public PermissionResult(int grantResult) {
            this.grantResult = grantResult;
        }
    }

    public interface CTPermissionCallback {
        void onPermissionCallback(String[] permissions, PermissionResult[] results);

        void onPermissionsError(String errorMessage, String[] permissions, PermissionResult[] results);
    }

    public static void setPermissionTipDialogEnable(boolean enable) {
        permissionTipDialogEnable = enable;
    }

    /**
     * Whether this app has asked the user for the permission before.
     */
    public static boolean permissionHasBeenRequested(String permission) {
        Context context = ctrip.foundation.FoundationContextHolder.getContext();
        // No context and no stored entry both read as never asked.
        return context != null && context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    public static void requestPermissionsByFragment(Fragment fragment, String[] permissions, boolean showSettingAlert, CTPermissionCallback callback) {
        // A fragment not attached to an activity yields a null activity, and so the unavailable
        // error.
        requestPermissions(fragment == null ? null : fragment.getActivity(), permissions, showSettingAlert, callback);
    }

    /**
     * @param showSettingAlert when the user has denied a permission for good, offer to open the
     *                         app's settings page
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final boolean showSettingAlert, final CTPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            // Error results hold one entry per permission, except here, where the array is empty.
            callback.onPermissionsError("no permission to request", permissions, new PermissionResult[0]);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onPermissionsError("activity is unavailable", permissions, results(activity, permissions));
            return;
        }
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            callback.onPermissionCallback(permissions, results(activity, permissions));
            return;
        }
        // Only a ComponentActivity has the ActivityResultRegistry used below.
        if (!(activity instanceof ComponentActivity)) {
            callback.onPermissionsError("activity can not receive permission results", permissions, results(activity, permissions));
            return;
        }
        final CTPermissionTipDialog tipDialog = showTipDialog(activity, permissions);
        // Read before the loop writes true, so each entry shows whether the app had asked before
        // this request.
        final boolean[] askedBefore = new boolean[permissions.length];
        SharedPreferences.Editor editor = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < permissions.length; i++) {
            askedBefore[i] = permissionHasBeenRequested(permissions[i]);
            editor.putBoolean(permissions[i], true);
        }
        // apply writes to disk later, but in-memory reads already return true for later calls.
        editor.apply();
        // A one-element array lets the anonymous callback reach the launcher, which is assigned
        // only after register returns.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // Registering with an explicit key and no lifecycle owner works at any point in the
        // activity's life. The launcher must then be unregistered by hand, which the callback does
        // first.
        ActivityResultLauncher<String[]> request = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "CTPermissionHelper#" + requestSeq.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> answer) {
                        launcher[0].unregister();
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                        // The contract returns an empty map when the prompt did not complete
                        // normally.
                        if (answer == null || answer.isEmpty()) {
                            callback.onPermissionsError("permission request interrupted", permissions, results(activity, permissions));
                            return;
                        }
                        // Results come from the real state after the prompt, not from the answer
                        // map, and keep the order of permissions.
                        PermissionResult[] results = results(activity, permissions);
                        callback.onPermissionCallback(permissions, results);
                        // A permission raises the alert only if the app had asked for it before
                        // this request. It must also still be denied and have no rationale to
                        // show. A first-ever denial never raises it, and break limits it to one
                        // alert.
                        if (showSettingAlert) {
                            for (int i = 0; i < permissions.length; i++) {
                                // denied again with no rationale to show: the system will not ask anymore
                                if (askedBefore[i] && results[i].grantResult != PackageManager.PERMISSION_GRANTED
                                        && !PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                                    showSettingAlert(activity);
                                    break;
                                }
                            }
                        }
                    }
                });
        launcher[0] = request;
        request.launch(permissions);
    }

    private static PermissionResult[] results(Context context, String[] permissions) {
        // Each entry comes from a fresh check, e.g. CAMERA held and RECORD_AUDIO not held give
        // GRANTED, DENIED.
        PermissionResult[] results = new PermissionResult[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = new PermissionResult(PermissionUtils.hasSelfPermissions(context, permissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        }
        return results;
    }

    private static CTPermissionTipDialog showTipDialog(Activity activity, String[] permissions) {
        if (!permissionTipDialogEnable) {
            return null;
        }
        // The linked set keeps first-seen order and merges permissions of one type: READ and
        // WRITE_EXTERNAL_STORAGE give a single STORAGE entry.
        Set<PermissionTypeEnum> types = new LinkedHashSet<>();
        for (String permission : permissions) {
            // Only permissions still missing get a tip.
            if (!PermissionUtils.hasSelfPermissions(activity, permission)) {
                types.add(tipType(permission));
            }
        }
        // Unmapped permissions get no tip; when none are mapped, no panel is shown and null is
        // returned.
        types.remove(PermissionTypeEnum.INVALID);
        if (types.isEmpty()) {
            return null;
        }
        List<CTPermissionTipInfoMode> modes = new ArrayList<>();
        for (PermissionTypeEnum type : types) {
            modes.add(new CTPermissionTipInfoMode(type));
        }
        CTPermissionTipDialog dialog = new CTPermissionTipDialog(activity, modes);
        dialog.show();
        return dialog;
    }

    /**
     * Maps a permission name to its tip category; any name not listed gives INVALID.
     */
    private static PermissionTypeEnum tipType(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return PermissionTypeEnum.STORAGE;
            case Manifest.permission.CAMERA:
                return PermissionTypeEnum.CAMERA;
            case Manifest.permission.RECORD_AUDIO:
                return PermissionTypeEnum.RECORD_AUDIO;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return PermissionTypeEnum.LOCATION;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return PermissionTypeEnum.CALENDAR;
            case Manifest.permission.CALL_PHONE:
                return PermissionTypeEnum.CALL_PHONE;
            case Manifest.permission.READ_PHONE_STATE:
                return PermissionTypeEnum.DEVICE_INFO;
            default:
                return PermissionTypeEnum.INVALID;
        }
    }

    private static void showSettingAlert(final Activity activity) {
        // A finishing activity can no longer show a dialog.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("权限已被拒绝，请到设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system details page, where the user can grant the
                        // permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
