/*
 * Checks that ToastUtil.show writes its text into the toast_message view of the toast's own
 * layout.
 */
package ctrip.android.basecupui.toast;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import ctrip.android.basebusiness.R;
import ctrip.foundation.FoundationContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void showPutsTheMessageInTheAppToast() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        ToastUtil.show("saved");
        // Drains the main looper so any work that show posted has run, and the toast exists before
        // getLatestToast reads it.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString());
    }
}
