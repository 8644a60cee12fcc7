/*
 * Maps the short permission names that pages use onto Android permission strings, and answers two
 * questions about a set of permissions: are all of them held, and would the system show a
 * rationale for any of them. PermissionsDispatcher asks both once per request, first to sort held
 * permissions from missing ones and then to choose between asking now and explaining first.
 */
package ctrip.android.basebusiness.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission checks, and the names web pages use for the permissions they ask about.
 */
public class PermissionUtils {

    /**
     * Page-side permission name to Android permission.
     */
    public static final Map<String, String> permissionMap = new HashMap<>();

    static {
        // Keys are matched case-sensitively by HashMap.get, so an unknown name yields null, and
        // hasSelfPermissions counts a null permission as not held.
        permissionMap.put("location", Manifest.permission.ACCESS_FINE_LOCATION);
        permissionMap.put("camera", Manifest.permission.CAMERA);
        permissionMap.put("microphone", Manifest.permission.RECORD_AUDIO);
        permissionMap.put("storage", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionMap.put("contacts", Manifest.permission.READ_CONTACTS);
        permissionMap.put("calendar", Manifest.permission.WRITE_CALENDAR);
        permissionMap.put("phone", Manifest.permission.CALL_PHONE);
        permissionMap.put("deviceInfo", Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * True when every given permission is held; a null context or permission counts as not held.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (permission == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Also reached for an empty array, so an empty set of permissions counts as all held.
        return true;
    }

    /**
     * True when the system would show a rationale for any of the permissions (it was denied before
     * without "don't ask again").
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Stops at the first permission that has a rationale; an empty array or one holding
            // only nulls gives false.
            if (permission != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
