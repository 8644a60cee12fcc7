/*
 * Runs the upgrade check, APK download, device profile upload and push registration against the
 * shared StandInServer. Before each test, the HTTP layer's base URL is pointed at the server's SOA
 * address and a fixed client id is saved. Tests seed or read the server's behaviour through named
 * maps in server.store, via state. Each callback-based call is turned into a blocking one with a
 * CountDownLatch that NetTestSupport.await waits on, and both success and failure paths count
 * down.
 */
package ctrip.android.service.appupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.DeviceProfileManager;
import ctrip.android.service.push.PushRegisterManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StandInServer;

/** Upgrade check and download, device profile and push registration against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest {
    /**
     * One server instance is shared by all tests of the class, and by any other class that calls
     * StandInServer.shared().
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void init() {
        NetTestSupport.initFoundation();
        // Every SOA request made after this resolves its base URL to the server, whether or not
        // https is asked for.
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true)
                .setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
                    @Override
                    public String getBaseUrl(boolean https) {
                        return server.soaBaseUrl();
                    }
                }));
        // The server files device profiles and push registrations under this id, which the last
        // test looks up.
        ClientID.saveClientID("32001000000000000077");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state(String name) {
        return (Map<String, Object>) server.store.computeIfAbsent(name, k -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
    }

    /**
     * Blocks until checkUpgrade answers and fails the test unless success is true. The response is
     * returned as is, so its channelPackage may be null. The flag array and the AtomicReference
     * carry the lambda's results out, since the lambda can only capture effectively final locals.
     */
    private static AppUpgradeManager.AppUpgradeResponse check(long installedVersion) throws Exception {
        final AtomicReference<AppUpgradeManager.AppUpgradeResponse> got = new AtomicReference<>();
        final boolean[] ok = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        AppUpgradeManager.checkUpgrade("PRD", "driver-market", installedVersion, (success, response) -> {
            ok[0] = success;
            got.set(response);
            done.countDown();
        });
        NetTestSupport.await(done);
        assertTrue("upgrade check failed", ok[0]);
        return got.get();
    }

    @Test
    public void upgradeIsOfferedOnlyWhenNewerAndItsPackageDownloads() throws Exception {
        // With "120" on the server, an installed version of 100 is offered 120, while an installed
        // 120 gets a null channelPackage, so an equal version is not offered.
        state("packages").put("driver-market", "120");
        assertEquals("120", check(100).channelPackage.versionCode);
        assertNull(check(120).channelPackage);

        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        // The file is served at this path; the download URL below appends the same path, without
        // its leading slash, to httpBaseUrl.
        server.putFile("/packages/driver-120.apk", apk, "application/vnd.android.package-archive");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        final AtomicReference<String> path = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The target directory is passed with a trailing separator and the file name is passed
        // separately.
        AppUpgradeManager.downloadAPK(server.httpBaseUrl() + "packages/driver-120.apk", "driver-120.apk", dir.getAbsolutePath() + File.separator,
                new AppDownloadCallBack() {
                    @Override
                    public void onDownloadFinish(String filePath) {
                        path.set(filePath);
                        done.countDown();
                    }

                    @Override
                    public void onDownloadingSize(int downloadSize, int size) {
                    }

                    @Override
                    public void onLogUbt(String url, Map<String, String> data) {
                    }

                    // A failure only releases the latch, so path stays null and the assertion
                    // below reports "download failed" instead of waiting forever.
                    @Override
                    public void onDownloadFail() {
                        done.countDown();
                    }
                });
        NetTestSupport.await(done);
        assertNotNull("download failed", path.get());
        // The saved file must match the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(path.get()).toPath()));
    }

    @Test
    public void deviceProfileAndPushTokenAreRegisteredForTheClient() throws Exception {
        // One latch of 2 covers both requests; each callback counts down once on either outcome,
        // and the flags record which ones succeeded.
        final boolean[] ok = new boolean[2];
        final CountDownLatch done = new CountDownLatch(2);
        DeviceProfileManager.uploadDeviceProfile(RuntimeEnvironment.getApplication(), "5114", new HashMap<String, Object>(),
                new DeviceProfileManager.OnSendDeviceInfoResult() {
                    @Override
                    public void onSuccess() {
                        ok[0] = true;
                        done.countDown();
                    }

                    @Override
                    public void onFailed() {
                        done.countDown();
                    }
                });
        PushRegisterManager.registerPush(RuntimeEnvironment.getApplication(), "5114", "driver-7", "push-token-7", "", true,
                new PushRegisterManager.OnSendRegisterPushInfoResult() {
                    @Override
                    public void onSuccess() {
                        ok[1] = true;
                        done.countDown();
                    }

                    @Override
                    public void onFailed() {
                        done.countDown();
                    }
                });
        // Both requests are in flight together, and this waits until each has answered.
        NetTestSupport.await(done);

        assertTrue("device profile was refused", ok[0]);
        assertTrue("push registration was refused", ok[1]);
        // The server must have stored the profile under the saved client id, and the push
        // registration stored there must contain the token.
        assertTrue(state("deviceProfiles").containsKey("32001000000000000077"));
        assertTrue(String.valueOf(state("pushRegistrations").get("32001000000000000077")).contains("push-token-7"));
    }
}
