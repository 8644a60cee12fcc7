/*
 * Robolectric tests of package handling against the shared StandInServer: reporting the usage of
 * an installed package, rejecting a downloaded archive that fails its signature check, and
 * cleaning up older builds' folders at app start. setUp points HttpConfig's base URL at the server
 * and redirects absolute SOA URLs to it, so every request the package code makes is recorded
 * there. The tests read that record through PackageOperations and server.received(). Each test
 * first puts files under PackageUtil's folders, then triggers the code. It then waits on a latch,
 * or polls with a deadline, before asserting.
 */
package ctrip.android.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.ICTInterceptor;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.pkg.util.PackageUtil;
import stubs.server.PackageOperations;
import stubs.server.StandInServer;

/** The newest package of a product, asked of the package service and downloaded from it. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {
    /**
     * Set in setUp before HttpConfig.init; the URL policy and interceptor read this field on every
     * request, not once.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        NetTestSupport.initFoundation();
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true).setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
            @Override
            public String getBaseUrl(boolean https) {
                // The https flag is ignored, so plain and secure SOA calls both resolve against
                // the server's SOA base.
                return server.soaBaseUrl();
            }
        }).setInterceptor(new ICTInterceptor() {
            // the services the code names by absolute URL are this machine's
            @Override
            public <M> boolean sendRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback) {
                // Absolute service URLs would otherwise bypass getBaseUrl and leave the test
                // machine.
                URI uri = URI.create(request.getUrl());
                // The host check skips URLs already aimed at the server, so they are not rewritten
                // a second time.
                if (uri.isAbsolute() && uri.getPath().startsWith("/restapi/soa2/") && !server.host().equals(uri.getHost())) {
                    // Example: a path "/restapi/soa2/12538/json/X" on another host becomes
                    // soaBaseUrl() + "12538/json/X". The substring drops exactly the 14-character
                    // prefix, and the raw path keeps its percent-encoding.
                    request.url(server.soaBaseUrl() + uri.getRawPath().substring("/restapi/soa2/".length()));
                }
                return false;
            }
        }));
    }

    /**
     * A page of an installed package opens (the web views report it so): its usage goes to the usage
     * monitor, with the page the user came from. In the started app, whose tracking knows the pages.
     */
    @Test
    @Config(application = DriverAppStartTest.StandInApplication.class)
    public void theUsageOfAnInstalledPackageIsReported() throws Exception {
        // The product folder stands for an installed package; mkdirs returns false when it already
        // exists, hence the isDirectory fallback.
        File installed = new File(PackageUtil.getHybridModuleDirectoryPath("rn_trips"));
        assertTrue(installed.mkdirs() || installed.isDirectory());
        // The version file carries pkgId 7, which the usage report is expected to copy into its
        // pkgId field.
        Files.write(new File(installed, PackageUtil.MCD_VERSION_FILE_NAME).toPath(), "{\"pkgId\":\"7\"}".getBytes(StandardCharsets.UTF_8));
        // the started app's tracking has logged its launch; then the screens the user went through
        long end = System.currentTimeMillis() + 60_000;
        // Waits up to 60 s for the launch page to be current, so the two page views below follow
        // it and driver_home becomes the page before driver_trips.
        while (!"sdk_app_launch".equals(UBTMobileAgent.getInstance().getCurrentPage().get("page")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        UBTMobileAgent.getInstance().startPageView("driver_home");
        UBTMobileAgent.getInstance().startPageView("driver_trips");

        // The report is sent off the calling thread, so the server's record is polled below.
        PackageManager.reportPackageUsage("rn_trips");

        end = System.currentTimeMillis() + 60_000;
        while (PackageOperations.usage(server).isEmpty() && System.currentTimeMillis() < end) {
            // Idling the paused main looper on every pass runs whatever the report posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one report: a retry or a duplicate send would fail here.
        assertEquals(1, PackageOperations.usage(server).size());
        JSONObject usage = PackageOperations.usage(server).get(0);
        assertEquals("rn_trips", usage.getString("productCode"));
        assertEquals("7", usage.getString("pkgId"));
        assertEquals("driver_home", usage.getString("prePage"));
        assertEquals("android", usage.getString("platform"));
    }

    @Test
    public void aServedPackageThatFailsItsSignatureLeavesTheInstalledOneInPlace() throws Exception {
        // the page package in use
        File installed = new File(PackageUtil.getHybridModuleDirectoryPath("rn_orders"));
        assertTrue(installed.mkdirs() || installed.isDirectory());
        Files.write(new File(installed, "index.html").toPath(), "<html>orders v1</html>".getBytes(StandardCharsets.UTF_8));
        // a newer one on the server, whose signCode is not the signature of its bytes
        server.putFile("/packages/rn_orders-2.zip", "not the signed archive".getBytes(StandardCharsets.UTF_8), "application/zip");
        // Package metadata that PackageOperations.packages serves to the newest-package query.
        JSONObject served = new JSONObject();
        served.put("productCode", "rn_orders");
        served.put("hybridPackageInfoID", "2");
        served.put("packageType", "ReactNative");
        served.put("pkgURL", server.httpBaseUrl() + "packages/rn_orders-2.zip");
        served.put("signCode", "c2lnbmF0dXJl");
        // 22 is the byte length of "not the signed archive", so the size matches and only the
        // signature can fail.
        served.put("size", 22);
        PackageOperations.packages(server).add(served);

        final AtomicReference<PackageModel> model = new AtomicReference<>();
        final AtomicReference<Error> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        PackageManager.downloadNewestPackageForProduct("rn_orders", false, 0, new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel packageModel, Error e) {
                model.set(packageModel);
                error.set(e);
                done.countDown();
            }
        });
        // Blocks until the listener has run once.
        NetTestSupport.await(done);

        // the app checks the archive against the project's public key: it fails
        assertNotNull("the download did not fail", error.get());
        assertEquals(PackageError.Check_Signature.code, error.get().code);
        // Even on failure, the callback still carries the model of the served package, ID 2.
        assertEquals("2", model.get().hybridPackageInfoID);
        // Scanning the received requests proves the archive was actually downloaded, so the
        // failure comes from checking its bytes.
        boolean fetched = false;
        for (StandInServer.Received r : server.received()) {
            fetched |= r.path.equals("/packages/rn_orders-2.zip");
        }
        assertTrue("the package was not fetched", fetched);
        // The installed page is byte-for-byte unchanged, so the rejected archive never replaced
        // it.
        assertEquals("<html>orders v1</html>", new String(Files.readAllBytes(new File(installed, "index.html").toPath()), StandardCharsets.UTF_8));
    }

    /** A device on which an older build of the app left its web workspace (with its web cache) and downloads. */
    public static class UpgradedDevice extends DriverAppStartTest.StandInApplication {
        /**
         * Runs before the app's own start-up, so the code under test finds an older build's
         * folders already on disk.
         */
        @Override
        public void onCreate() {
            // The parent of the cache folder is the app data folder, where Context.getDir creates
            // its "app_"-prefixed folders.
            File data = getCacheDir().getParentFile();
            // The older build's workspace with its web cache subfolder; cookies.txt marks the
            // content that must survive.
            File oldCache = new File(new File(data, "app_" + PackageUtil.webappWorkDirNamePrefix + "_1_old"), PackageUtil.kWebAppCacheDirName);
            try {
                Files.createDirectories(oldCache.toPath());
                Files.write(new File(oldCache, "cookies.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
                Files.createDirectories(new File(data, "app_" + PackageUtil.webappDownloadDirPrefix + "_1_old").toPath());
            } catch (java.io.IOException e) {
                // onCreate cannot throw checked exceptions, so setup failures are rethrown
                // unchecked and fail the test at start.
                throw new IllegalStateException(e);
            }
            // Called last so the seeded folders exist when start-up cleanup runs.
            super.onCreate();
        }
    }

    /** At app start, workspaces and downloads of older app builds go; their web cache moves over. */
    @Test
    @Config(application = UpgradedDevice.class)
    public void appStartCleansWorkspacesOfOlderBuildsAndKeepsTheirWebCache() throws Exception {
        // Same data folder as in UpgradedDevice.onCreate, resolved from the running application.
        File data = RuntimeEnvironment.getApplication().getCacheDir().getParentFile();
        File oldWork = new File(data, "app_" + PackageUtil.webappWorkDirNamePrefix + "_1_old");
        File oldDownload = new File(data, "app_" + PackageUtil.webappDownloadDirPrefix + "_1_old");
        File kept = new File(PackageUtil.get_wb_cache_AbsolutePath(), "cookies.txt");
        // Polls up to 30 s until both old folders are gone and the cookie file is at the current
        // web cache path. The loop also ends on timeout, which the asserts then report.
        for (long end = System.currentTimeMillis() + 30000; (oldWork.exists() || oldDownload.exists() || !kept.exists())
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue("old workspace kept", !oldWork.exists());
        assertTrue("old downloads kept", !oldDownload.exists());
        // The content "kept" shows the file was moved over from the old cache, not created fresh.
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
    }
}
