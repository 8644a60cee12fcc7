/*
 * Checks the boot agreement held by the AppBootUtils singleton. A first call shows a dialog and
 * runs the callback only after the positive button is clicked; after that, later calls run the
 * callback at once without a dialog. The agreement persists in the singleton's preferences, so the
 * @After hook clears them.
 */
package android.bookingcar.ctrip.driver.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bookingcar.ctrip.driver.R;
import android.os.Looper;
import android.widget.TextView;

import ctrip.foundation.FoundationContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The boot agreement: shown until the driver agrees, with the privacy policy linked; once agreed
 * the app goes on at once on later starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBootUtilsTest {

    /** The agreement is kept by the app-wide AppBootUtils; forget it so each test starts fresh. */
    @After
    public void forgetAgreement() throws Exception {
        // bootPrefs is private, so reflection reaches the singleton's SharedPreferences. commit()
        // writes synchronously, so the next test starts with no agreement.
        java.lang.reflect.Field prefs = AppBootUtils.class.getDeclaredField("bootPrefs");
        prefs.setAccessible(true);
        ((android.content.SharedPreferences) prefs.get(AppBootUtils.getInstance())).edit().clear().commit();
    }

    @Test
    public void agreementIsAskedOnceAndRemembered() {
        // The app context is set in FoundationContextHolder before AppBootUtils is used.
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count how many times the callback runs.
        final int[] agreed = new int[1];

        AppBootUtils.getInstance().showAgreementIfNeeded(activity, () -> agreed[0]++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(AppBootUtils.getInstance().isAgreed());
        TextView content = dialog.findViewById(R.id.common_boot_permission_content_tv);
        assertTrue(content.getText().toString().contains("《隐私政策》"));
        assertEquals(0, agreed[0]);

        dialog.findViewById(R.id.common_boot_permission_positive_btn).performClick();
        // Idling runs the click's posted work, including the callback and the dismiss.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, agreed[0]);
        assertFalse(dialog.isShowing());
        assertTrue(AppBootUtils.getInstance().isAgreed());

        // The reset clears the latest dialog, so a null below proves the second call showed none,
        // while the count of 2 proves the callback ran at once.
        ShadowDialog.reset();
        AppBootUtils.getInstance().showAgreementIfNeeded(activity, () -> agreed[0]++);
        assertEquals(2, agreed[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
