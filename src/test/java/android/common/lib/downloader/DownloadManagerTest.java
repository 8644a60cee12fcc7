package android.common.lib.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static List<String> download(String url, String path) throws Exception {
        // Callbacks may run on worker threads, so a copy-on-write list keeps their additions
        // visible to the test thread.
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager manager = DownloadManager.getInstance();
        // as AudioPlayManager downloads a voice message
        DownloadInfo info = manager.generatorDownloadInfo(url, path);
        manager.startDownload(info, new DownloadListener() {
            public void onStart(DownloadInfo i) { events.add("start " + i.getContentLength()); }
            public void onProgress(DownloadInfo i, int progress) { events.add("progress " + progress); }
            public void onSuccess(DownloadInfo i) { events.add("success"); done.countDown(); }
            public void onError(DownloadInfo i) { events.add("error"); done.countDown(); }
            public void onStop(DownloadInfo i) { events.add("stop"); done.countDown(); }
        });
        // Fails the test if no ending callback arrives within 20 s, rather than hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void downloadsAFileFromTheServerAndKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        byte[] data = new byte[20000];
        // Seed 7 makes the 20000 bytes identical on every run, and random content makes any
        // partial or shifted copy fail the byte comparison.
        new Random(7).nextBytes(data);
        server.putFile("/implus/voice/1.amr", data, "audio/amr");
        File target = new File(context.getCacheDir(), "implus/download/voice1");

        List<String> events = download(server.httpBaseUrl() + "implus/voice/1.amr", target.getPath());
        // The first event carries the content length, 20000, so the size is known before
        // streaming; the last two events must be progress 100 and then success.
        assertEquals("start 20000", events.get(0));
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("success", events.get(events.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // No .bak file may remain beside the finished target.
        assertFalse(new File(target.getPath() + ".bak").exists());

        // a file already there is not fetched again
        server.putFile("/implus/voice/1.amr", new byte[]{1, 2, 3}, "audio/amr");
        // Only success is reported, with no start or progress, which shows the existing file was
        // accepted without a request.
        assertEquals("[success]", download(server.httpBaseUrl() + "implus/voice/1.amr", target.getPath()).toString());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        // once the manager was destroyed, as a leaving screen does, a new download still runs
        DownloadManager.getInstance().destroy();
        File next = new File(context.getCacheDir(), "implus/download/voice2");
        events = download(server.httpBaseUrl() + "implus/voice/1.amr", next.getPath());
        assertEquals("success", events.get(events.size() - 1));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(next.toPath()));
    }

    @Test
    public void aMissingFileEndsInError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        File target = new File(context.getCacheDir(), "implus/download/none");
        List<String> events = download(server.httpBaseUrl() + "implus/voice/none.amr", target.getPath());
        assertEquals("error", events.get(events.size() - 1));
        // A failed download must leave no file at the target path.
        assertFalse(target.exists());
    }
}
