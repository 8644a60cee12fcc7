/*
 * Sorts the requested permissions into granted and not yet granted, asks the user for the latter
 * and passes each non-empty list to the onGranted or onDenied callback. A Request gathers
 * permissions and callbacks through chained calls and does its work only in request(); Checker
 * just answers whether all given permissions are held. For an AndroidX ComponentActivity the
 * answer comes back through a one-off activity result registration and the lists are reported from
 * its callback; with any other context the lists are reported as they stood before asking.
 */
package android.common.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runtime permissions: check whether some are granted, or ask for some and hear which are
 * granted and which are denied (the ones not yet granted are asked of the user through the screen
 * the context belongs to, and reported once the user answers).
 */
public class PermissionUtils {

    public static Request obtainRequest(Context context) {
        return new Request(context);
    }

    public static Checker obtainChecker(Context context) {
        return new Checker(context);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static class Checker {
        private final Context context;

        Checker(Context context) {
            this.context = context;
        }

        /**
         * True for an empty argument list; stops at the first permission not granted.
         */
        public boolean hasPermission(String... permissions) {
            for (String permission : permissions) {
                if (!granted(context, permission)) return false;
            }
            return true;
        }
    }

    public static class Request {
        private final Context context;
        /**
         * Keeps order and duplicates; each call to permission() adds to the list.
         */
        private final List<String> permissions = new ArrayList<>();
        private PermissionResult<List<String>> onGranted;
        private PermissionResult<List<String>> onDenied;

        Request(Context context) {
            this.context = context;
        }

        public Request permission(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public Request onGranted(PermissionResult<List<String>> result) {
            this.onGranted = result;
            return this;
        }

        public Request onDenied(PermissionResult<List<String>> result) {
            this.onDenied = result;
            return this;
        }

        public void request() {
            // With nothing requested both lists stay empty and no callback runs.
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                (granted(context, permission) ? grantedList : deniedList).add(permission);
            }
            if (!deniedList.isEmpty()) {
                // The context may wrap the activity, so the chain of base contexts is unwrapped;
                // an application context yields null.
                Activity activity = activityOf(context);
                if (activity instanceof ComponentActivity) {
                    // the user's answer tells which of these are granted and which denied
                    ask((ComponentActivity) activity, deniedList, grantedList);
                    return;
                }
                // Here the request is only started: its answer is not read back, and the report
                // below lists the asked permissions as denied.
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, deniedList.toArray(new String[0]), 0x3f);
                }
            }
            report(grantedList, deniedList);
        }

        private void report(List<String> grantedList, List<String> deniedList) {
            // Denied permissions are reported before granted ones; a callback that is unset, or
            // whose list is empty, is skipped.
            if (!deniedList.isEmpty() && onDenied != null) onDenied.onResult(deniedList);
            if (!grantedList.isEmpty() && onGranted != null) onGranted.onResult(grantedList);
        }

        private void ask(ComponentActivity activity, final List<String> asked, final List<String> grantedList) {
            // The callback needs the launcher to unregister it, but the launcher exists only once
            // register returns, so it is kept in a holder the callback reads later.
            final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            // The nanoTime key makes each registration unique, so requests made one after another
            // don't replace each other's callbacks; this register overload is not tied to a
            // lifecycle, so the callback unregisters itself.
            launcher.set(activity.getActivityResultRegistry().register("permission_" + System.nanoTime(),
                    new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> answers) {
                            launcher.get().unregister();
                            List<String> deniedList = new ArrayList<>();
                            for (String permission : asked) {
                                (Boolean.TRUE.equals(answers.get(permission)) ? grantedList : deniedList).add(permission);
                            }
                            report(grantedList, deniedList);
                        }
                    }));
            launcher.get().launch(asked.toArray(new String[0]));
        }

        private static Activity activityOf(Context context) {
            // Walks base contexts until an Activity turns up, stopping with null at a context that
            // is not a wrapper.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) return (Activity) context;
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
