/*
 * Runs a runtime permission request for a fragment and reports the outcome to a
 * PermissionListener. checkPermissionsByFragment sorts the permissions into held and missing and
 * reports the held ones at once. It then either asks the system through the fragment or hands the
 * missing ones to the listener for a rationale. The fragment must pass the system's answer to
 * onRequestPermissionsResult, which reports the granted and denied permissions.
 */
package ctrip.android.basebusiness.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests made by a fragment that forwards its onRequestPermissionsResult here; the
 * outcome goes to a PermissionListener.
 */
public class PermissionsDispatcher {

    /**
     * Reports the held permissions as granted at once and asks for the others, or, where some were
     * denied before, lets the listener explain first.
     */
    public static void checkPermissionsByFragment(Fragment fragment, int requestCode, PermissionListener listener, String... permissions) {
        // Without a listener or without permissions nothing is reported, not even an error.
        if (fragment == null || listener == null || permissions == null || permissions.length == 0) {
            return;
        }
        if (fragment.getActivity() == null) {
            // Every index from 0 to n-1 is reported as failed, because no permission can be
            // checked without an activity.
            listener.onPermissionsError(requestCode, indexes(permissions.length), "fragment is not attached", permissions);
            return;
        }
        List<String> missing = new ArrayList<>();
        List<Integer> held = new ArrayList<>();
        // Example: for [CAMERA, RECORD_AUDIO] with only RECORD_AUDIO held, held becomes [1] and
        // missing becomes [CAMERA], so the granted call gets the indexes {1}.
        for (int i = 0; i < permissions.length; i++) {
            if (!PermissionUtils.hasSelfPermissions(fragment.getActivity(), permissions[i])) {
                missing.add(permissions[i]);
            } else {
                held.add(i);
            }
        }
        if (!held.isEmpty()) {
            // The granted call comes before any system request, so the listener can hear this code
            // again later with a granted or denied call for the rest.
            listener.onPermissionsGranted(requestCode, toArray(held), pick(permissions, held));
        }
        if (missing.isEmpty()) {
            return;
        }
        String[] toRequest = missing.toArray(new String[0]);
        // From here on, indexes refer to positions in toRequest and not in the caller's array,
        // because the system's answer covers only this subset.
        if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), toRequest)) {
            listener.onShowRequestPermissionRationale(requestCode, false, toRequest);
        } else {
            requestPermissionsByFragment(fragment, requestCode, toRequest);
        }
    }

    public static void requestPermissionsByFragment(Fragment fragment, int requestCode, String... permissions) {
        if (fragment == null || permissions == null || permissions.length == 0) {
            return;
        }
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Splits the system's answer into granted and denied permissions; an empty answer (the request
     * was interrupted) is an error.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (listener == null) {
            return;
        }
        // An empty answer, or permission and result arrays of different lengths, goes out as an
        // error with no indexes.
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length != permissions.length) {
            listener.onPermissionsError(requestCode, new int[0], "permission request interrupted", permissions == null ? new String[0] : permissions);
            return;
        }
        List<Integer> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(i);
        }
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(requestCode, toArray(granted), pick(permissions, granted));
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(requestCode, toArray(denied), pick(permissions, denied));
        }
    }

    private static int[] indexes(int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = i;
        }
        return result;
    }

    private static int[] toArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static String[] pick(String[] permissions, List<Integer> indexes) {
        String[] result = new String[indexes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = permissions[indexes.get(i)];
        }
        return result;
    }
}
