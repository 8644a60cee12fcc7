/*
 * Tests CTPermissionHelper.requestPermissions on a CtripBaseActivity with the tip dialog enabled.
 * The shared callback stores the last permissions and results, or the last error message, in
 * fields that the tests assert afterwards. A request that needs the system prompt is finished by
 * answer(), which grants in the shadow application when asked to and then delivers the result to
 * the activity. Each test runs request, answer and assert in that order, and the tip dialog has to
 * be closed once the answer arrives.
 */
package ctrip.android.basebusiness.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.dialog.CTPermissionTipDialog;
import ctrip.foundation.FoundationContextHolder;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CTPermissionHelperTest {

    private CtripBaseActivity activity;
    /**
     * Stays null until the helper calls back, so the tests can tell whether an answer has been
     * reported yet.
     */
    private String[] answeredPermissions;
    private CTPermissionHelper.PermissionResult[] answeredResults;
    /**
     * Written only by onPermissionsError, and never reset within a test.
     */
    private String error;

    private final CTPermissionHelper.CTPermissionCallback callback = new CTPermissionHelper.CTPermissionCallback() {
        @Override
        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
            answeredPermissions = permissions;
            answeredResults = results;
        }

        @Override
        public void onPermissionsError(String errorMessage, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
            error = errorMessage;
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        // as BaseLibsInit.initLibs does
        CTPermissionHelper.setPermissionTipDialogEnable(true);
        activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /** The system's answer to the last prompt, delivered as the platform does. */
    private void answer(int grantResult) {
        // Returns the most recent requestPermissions call recorded by the shadow, or null if none
        // has been made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no system prompt", request);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application first makes permission checks agree with the
            // delivered result; a denial leaves the permission state as it was.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // One result per requested name, all of them set to the same value.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grantResult);
        // the platform hands the prompt's answer back through Activity.dispatchRequestPermissionsResult
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        try {
            // Looked up on Activity, where the method is declared, because getDeclaredMethod does
            // not search superclasses.
            Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            // Passing the original request code lets the activity route the answer to the helper's
            // pending request.
            dispatch.invoke(activity, request.requestCode, data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void requestShowsTipWhilePromptingAndReportsGrant() {
        CTPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, true, callback);

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof CTPermissionTipDialog);
        assertTrue(tip.isShowing());
        TextView title = tip.findViewById(R.id.common_ctrip_permission_tip_title);
        assertEquals("相机权限使用说明", title.getText().toString());
        // Nothing is reported while the prompt is still open; the callback waits for the system's
        // answer.
        assertNull(answeredResults);

        answer(PackageManager.PERMISSION_GRANTED);

        assertFalse(tip.isShowing());
        assertEquals(Manifest.permission.CAMERA, answeredPermissions[0]);
        assertEquals(PackageManager.PERMISSION_GRANTED, answeredResults[0].grantResult);
        // After the answer, the helper records that CAMERA has been asked for.
        assertTrue(CTPermissionHelper.permissionHasBeenRequested(Manifest.permission.CAMERA));
        assertNull(error);
    }

    @Test
    public void heldPermissionAnswersAtOnceAndRepeatedDenialOffersSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CTPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, true, callback);
        // A permission that is already held skips the system prompt entirely and is reported as
        // granted at once, with no answer() needed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(PackageManager.PERMISSION_GRANTED, answeredResults[0].grantResult);

        // Two rounds of asking for RECORD_AUDIO and being denied; by the second round the
        // permission has already been requested once.
        for (int i = 0; i < 2; i++) {
            CTPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, true, callback);
            answer(PackageManager.PERMISSION_DENIED);
            assertEquals(PackageManager.PERMISSION_DENIED, answeredResults[0].grantResult);
        }
        // asked before and denied again: the user is sent to the app settings
        Dialog alert = ShadowDialog.getLatestDialog();
        // The last dialog is a plain AlertDialog and not the tip dialog.
        assertTrue(alert instanceof AlertDialog && !(alert instanceof CTPermissionTipDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A null activity is reported through onPermissionsError and not as an exception.
        CTPermissionHelper.requestPermissions(null, new String[]{Manifest.permission.CAMERA}, true, callback);
        assertNotNull(error);
    }
}
