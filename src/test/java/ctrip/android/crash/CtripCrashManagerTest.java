package ctrip.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import ctrip.android.crash.delivery.CrashLogService;
import ctrip.foundation.FoundationContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/** Crash capture as the app sets it up in BaseLibsInit.initCrashReporter. */
@RunWith(RobolectricTestRunner.class)
public class CtripCrashManagerTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void caughtExceptionIsWrittenWithTheAppsContextAndHandedToTheUploader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        CtripCrashManager.init(app, "51880012", new CtripCrashConfig(20, 300000L, true, 4, 0L), new CrashContextProvider() {
            @Override
            public String getUserId() {
                return "driver-7";
            }

            @Override
            public String getClientID() {
                return "32001000000000000042";
            }

            @Override
            public String getSourceId() {
                return "8892";
            }

            @Override
            public boolean isAppOnForeground() {
                return true;
            }
        });
        assertEquals("51880012", CtripCrashManager.getCrashAppId());

        assertTrue(CtripCrashManager.postException(Thread.currentThread(), new IllegalStateException("order list broke")));

        File[] crashes = TombstoneManager.getJavaTombstones();
        assertEquals(1, crashes.length);
        Map<String, String> info = TombstoneParser.parse(crashes[0].getAbsolutePath(), null);
        assertTrue(info.get("java stacktrace").contains("order list broke"));
        assertEquals("driver-7", info.get("uID").trim());
        assertEquals("8892", info.get("sourceID").trim());
        assertEquals("32001000000000000042", info.get("Client ID").trim());
        assertEquals("true", info.get("isForeground").trim());

        Intent upload = shadowOf(app).getNextStartedService();
        assertNotNull(upload);
        assertEquals(CrashLogService.class.getName(), upload.getComponent().getClassName());
        assertEquals(crashes[0].getAbsolutePath(), upload.getStringExtra("targetCrashFile"));
    }
}
