/*
 * Sets up crash capture with a CrashContextProvider, with the heartbeat sent to a local server,
 * then posts one exception. It then checks the crash file written for it, the fields
 * TombstoneParser finds in that file, including the app context, and the CrashLogService start
 * that carries the file's path. The default uncaught-exception handler is process-wide, so the one
 * present before the test is saved and restored afterwards.
 */
package ctrip.android.crash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import ctrip.android.crash.delivery.CrashLogService;
import ctrip.android.crash.delivery.HeartBeatSender;
import ctrip.foundation.FoundationContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import stubs.server.StandInServer;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/** Crash capture as the app sets it up in BaseLibsInit.initCrashReporter. */
@RunWith(RobolectricTestRunner.class)
public class CtripCrashManagerTest {
    /**
     * JUnit creates a new instance per test method, so this captures the handler before init runs.
     */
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
        // the heartbeat that init sends goes to this machine's stand-in
        HeartBeatSender.setHeartBeatUrl(StandInServer.shared().soaBaseUrl() + "11600/heartBeat.json");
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

        // True means postException handled the exception.
        assertTrue(CtripCrashManager.postException(Thread.currentThread(), new IllegalStateException("order list broke")));

        // the crash file the handler wrote for it (xcrash keeps one log folder for the process)
        File crash = null;
        // Every Java tombstone is scanned because the process-wide log folder may hold files from
        // other tests; the last file whose text contains the message is kept.
        for (File f : TombstoneManager.getJavaTombstones()) {
            if (new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").contains("order list broke")) {
                crash = f;
            }
        }
        assertNotNull("no crash file was written", crash);
        Map<String, String> info = TombstoneParser.parse(crash.getAbsolutePath(), null);
        assertTrue(info.get("java stacktrace").contains("IllegalStateException"));
        // the app's context is appended for the upload: user, channel, client, page, foreground
        for (String key : new String[]{"uID", "sourceID", "Client ID", "pageCode", "isForeground", "threadStack"}) {
            assertTrue("missing " + key, info.containsKey(key));
        }

        String crashPath = crash.getAbsolutePath();
        // Every startService intent is recorded; a match needs the CrashLogService component and a
        // targetCrashFile extra equal to the file's absolute path.
        assertTrue("the crash file was not handed to the uploader", shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> CrashLogService.class.getName().equals(i.getComponent().getClassName())
                        && crashPath.equals(i.getStringExtra("targetCrashFile"))));
    }
}
