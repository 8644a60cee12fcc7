package com.ctrip.apm.uiwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.foundation.FoundationContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 2: the render watch, set up as UIWatchInit sets it up, times a native page from its creation
 * until its texts are drawn and hands the result to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CTUIWatchTest {

    public static class OrderPageActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 1; i <= 12; i++) {
                TextView tv = new TextView(this);
                tv.setText("Order " + i + ": pick up at 09:" + (10 + i));
                tv.setTextSize(24);
                layout.addView(tv);
            }
            setContentView(layout);
        }
    }

    @Test
    public void timesPageFromCreateToDrawn() throws Exception {
        // the app start sets the foundation context before UIWatchInit runs
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        final List<WatchEntry> results = new CopyOnWriteArrayList<WatchEntry>();
        CTUIWatch.CTUIWatchConfigBuilder builder = new CTUIWatch.CTUIWatchConfigBuilder();
        builder.setEnabled(true);
        CTUIWatch.getInstance().init(RuntimeEnvironment.getApplication(), builder.build(), new WatchCallback() {
            @Override
            public void callback(WatchEntry entry) {
                results.add(entry);
            }

            @Override
            public void startCheck() {
            }
        });

        long before = System.currentTimeMillis();
        Robolectric.buildActivity(OrderPageActivity.class).setup();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertEquals(1, results.size());
        WatchEntry entry = results.get(0);
        assertEquals(OrderPageActivity.class.getName(), entry.getClassName());
        assertTrue(TextUtils.isEmpty(entry.getErrorType()));
        assertTrue(entry.getStartTime() >= before);
        assertTrue(entry.getFinishTime() >= entry.getStartTime());
        assertTrue(entry.getCheckTimes() >= 1);
        assertNotNull(entry.getLogRenderSender());
    }
}
