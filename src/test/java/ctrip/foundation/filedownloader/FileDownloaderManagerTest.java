/*
 * Serves a 300 KiB patterned body on /app.apk from an HttpServer on loopback that answers HEAD and
 * byte ranges, and downloads it through FileDownloaderManager in both forms: the task-file form
 * into files/download and the two-thread default form under getSavePath. download() polls the main
 * looper until the listener reports finish or failure, then waits for the manager to drop the
 * URL's downloader so the next download of the same URL can begin. A path with no handler checks
 * the failure report. A second test round-trips cache and file entries through
 * CTFileStorageManager.
 */
package ctrip.foundation.filedownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.CTFileStorageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderManagerTest {

    /**
     * 300 * 1024 = 307200 bytes.
     */
    private final byte[] body = new byte[300 * 1024];
    private HttpServer server;
    private Application app;
    /**
     * Written by the listener and polled by download(); the test clears finishedPath before each
     * new download.
     */
    private String finishedPath;
    private boolean failed;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        for (int i = 0; i < body.length; i++) {
            // Patterned rather than zero so misplaced bytes show in the comparison; e.g. i = 9
            // gives 279, stored as 23.
            body[i] = (byte) (i * 31);
        }
        // a file server on loopback that answers HEAD and byte ranges
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int start = 0;
                int end = body.length - 1;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {
                    // "bytes=100-199" gives start 100 and end min(199, 307199) = 199, so length
                    // 100.
                    String[] parts = range.substring("bytes=".length()).split("-");
                    start = Integer.parseInt(parts[0]);
                    end = Math.min(Integer.parseInt(parts[1]), end);
                }
                int length = end - start + 1;
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    // HEAD reports the full size; the -1 below sends headers with no body.
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // 206 answers a range request, 200 the whole file.
                    exchange.sendResponseHeaders(range == null ? 200 : 206, length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body, start, length);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * threads chooses the form: 1 for the task-file form, anything else for the two-thread default
     * form.
     */
    private void download(String url, int threads) throws InterruptedException {
        final DownloadProgressListener listener = new DownloadProgressListener() {
            public void onDownloadFinish(String filePath) { finishedPath = filePath; }
            public void onDownloadSize(int downloadSize, int size) { }
            public void onSetUbtData(String key, Map<String, String> data) { }
            public void onDownLoadFail() { failed = true; }
        };
        String dir = new File(app.getFilesDir(), "download").getAbsolutePath();
        // as AppUpgradeManager.downloadAPK starts it, or with the two-thread default form
        if (threads == 1) {
            FileDownloaderManager.getInstance().download(app, "apk_task.xml", dir, url, "app.apk", listener);
        } else {
            // the default form saves under the path the manager fixed when it loaded; Robolectric gives
            // each test new directories, where a device keeps its external directory
            new File(FileDownloaderManager.getInstance().getSavePath()).mkdirs();
            FileDownloaderManager.getInstance().download(app, url, "app2.apk", listener);
        }
        // At most 600 * 50 ms = 30 s, and the looper is idled each round so listener calls posted
        // to the main thread run.
        for (int i = 0; i < 600 && finishedPath == null && !failed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the worker lets go of the URL only after it told the listener; a new download waits for that
        for (int i = 0; i < 200 && FileDownloaderManager.getInstance().getFileDownloader(url) != null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void downloadsTheWholeFileAndReportsItsPath() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        download(base + "/app.apk", 1);
        // The task-file form saves under the directory and file name it was given.
        assertTrue(finishedPath.endsWith("download/app.apk"));
        assertArrayEquals(body, Files.readAllBytes(new File(finishedPath).toPath()));

        finishedPath = null;
        download(base + "/app.apk", 2);
        assertArrayEquals(body, Files.readAllBytes(new File(finishedPath).toPath()));

        finishedPath = null;
        // No context covers /missing.apk, so the JDK server answers 404 and the listener must
        // report failure.
        download(base + "/missing.apk", 1);
        assertTrue(failed);
        assertNull(finishedPath);
    }

    @Test
    public void cacheEntriesRoundTripThroughTheStorageManager() throws Exception {
        CTFileStorageManager manager = CTFileStorageManager.getInstance();
        byte[] data = "cached order list".getBytes("UTF-8");
        // writeCache, readCache and removeCache address an entry by the same folder and key.
        assertTrue(manager.writeCache(data, "orders", "list"));
        assertTrue(Arrays.equals(data, manager.readCache("orders", "list")));
        assertTrue(manager.removeCache("orders", "list"));
        // After removal the read gives null rather than empty bytes.
        assertNull(manager.readCache("orders", "list"));

        assertTrue(manager.writeFile(data, "orders", "list.txt"));
        // writeFile takes folder and name separately; readFile finds it by the joined path
        // "orders/list.txt".
        assertEquals("cached order list", new String(manager.readFile("orders/list.txt"), "UTF-8"));
    }
}
