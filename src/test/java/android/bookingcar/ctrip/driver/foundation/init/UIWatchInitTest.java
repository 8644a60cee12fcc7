/*
 * Measures a page from creation to first draw and shows the time in a toast. UIWatchInit.init is
 * installed before a twelve-row activity is built. The test pumps the main looper until a toast
 * appears, then reads the seconds and check count from its text.
 */
package android.bookingcar.ctrip.driver.foundation.init;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UIWatchInit.init as the app start runs it: a page is timed from its creation until it is drawn,
 * and a test build shows the time.
 */
@RunWith(RobolectricTestRunner.class)
public class UIWatchInitTest {

    /**
     * A plain page of twelve text rows, giving the watch something to lay out and draw.
     */
    public static class TaskListActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 1; i <= 12; i++) {
                TextView tv = new TextView(this);
                tv.setText("Task " + i + ": return car at 18:" + (10 + i));
                tv.setTextSize(24);
                layout.addView(tv);
            }
            setContentView(layout);
        }
    }

    /**
     * Concatenates text depth-first with no separator, which is enough for the pattern below.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void pageIsTimedFromCreateToDrawnAndTheTimeIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No StandInApplication runs here, so the context and application are set by hand, and
        // both LogUtil switches are turned on before init.
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        LogUtil.setxlgEnable(true);
        LogUtil.makeNetworkDebugFile(true);

        // Installed before the page is built, so the page's creation happens while the watch is
        // active.
        UIWatchInit.init(app);
        Robolectric.buildActivity(TaskListActivity.class).setup();
        Toast toast = null;
        // Up to 100 passes of 100 ms looper time plus a 10 ms sleep; the loop stops at the first
        // toast.
        for (int i = 0; i < 100 && toast == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            toast = ShadowToast.getLatestToast();
        }

        assertNotNull("no page time was shown", toast);
        // The toast may carry a custom view or only text; either way it becomes one string.
        String shown = toast.getView() != null ? textOf(toast.getView()) : ShadowToast.getTextOfLatestToast();
        // Group 1 is the seconds as a decimal, such as 0.35, and group 2 an integer count. The
        // test requires a time of at least 0 and a count of at least 1.
        Matcher m = Pattern.compile("页面显示时间：([0-9.]+)秒,检测了(\\d+)次").matcher(shown);
        assertTrue(shown, m.find());
        assertTrue(Float.parseFloat(m.group(1)) >= 0f);
        assertTrue(Integer.parseInt(m.group(2)) >= 1);
    }
}
