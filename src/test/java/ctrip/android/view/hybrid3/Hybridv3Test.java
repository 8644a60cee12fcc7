/*
 * Runs one hybrid v3 channel from start to its first page. The test points HTTP at the local
 * server's SOA base URL, installs the hybrid config and writes two packages to disk, then asks the
 * manager for the loading screen and waits until a JS core is active. It then plays the channel's
 * navigateTo call through JSCorePlugin and builds the container from the Intent that call started.
 * Finally it reads a package file back through the page's WebviewPlugin. The steps run in this
 * order because each uses what the one before produced.
 */
package ctrip.android.view.hybrid3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.init.HybridInit;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.plugin.JSCorePlugin;
import ctrip.android.view.hybrid3.plugin.WebviewPlugin;
import ctrip.android.view.hybrid3.view.Hybridv3Container;
import ctrip.android.view.hybrid3.view.Hybridv3LoadingActivity;
import stubs.server.StandInServer;

/**
 * A hybrid v3 channel whose package is installed: the manager opens the loading screen, which
 * loads the channel into the JS core; the channel's JS opens a page in the container, and the
 * page reads the channel's files through its __CLIB bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class Hybridv3Test {

    /**
     * Lays a package out on disk: a version file named MCD_VERSION_FILE_NAME with its pkgId and
     * pkgType Hybrid, plus one content file. The result of mkdirs is ignored because the folder
     * may already exist.
     */
    private static void install(String product, String file, String content) throws Exception {
        File dir = new File(PackageUtil.getHybridModuleDirectoryPath(product));
        dir.mkdirs();
        Files.write(new File(dir, PackageUtil.MCD_VERSION_FILE_NAME).toPath(), "{\"pkgId\":\"3\",\"pkgType\":\"Hybrid\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, file).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void channelOpensItsPageWhoseBridgeReadsTheChannelFiles() throws Exception {
        StandInServer server = StandInServer.shared();
        NetTestSupport.initFoundation();
        // Debug mode is on, and getBaseUrl answers the local server's SOA base URL for both http
        // and https, so the channel's requests during loading go there.
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true).setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
            @Override
            public String getBaseUrl(boolean https) {
                return server.soaBaseUrl();
            }
        }));
        Application app = RuntimeEnvironment.getApplication();
        // the hybrid config as the app's start installs it
        HybridInit.initHybrid();
        // hybrid3 holds the core script and tripv3 the channel's page; install gives both the same
        // kind of version file.
        install("hybrid3", "core.js", "var CLIB = {};");
        install("tripv3", "index.html", "<html>trip v3</html>\n");

        Hybridv3Manager.getInstance().goHybrid3Loading("tripv3", "/tripv3/index.html", "tripv3/index.html");
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(Hybridv3LoadingActivity.class.getName(), loading.getComponent().getClassName());
        Robolectric.buildActivity(Hybridv3LoadingActivity.class, loading).setup();
        // the channel is loaded into a JS core once its package is checked with the server
        for (int i = 0; i < 500 && JSCoreHelper.getInstance().getActiveJSCore() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the channel was not loaded", JSCoreHelper.getInstance().getActiveJSCore());

        // the channel's JS asks for its first page
        JSCorePlugin.getInstance().call("[\"navigateTo\", \"{\\\"url\\\":\\\"tripv3/index.html\\\",\\\"pageName\\\":\\\"trip\\\"}\"]");
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull("no page opened", page);
        assertEquals(Hybridv3Container.class.getName(), page.getComponent().getClassName());
        Hybridv3Container container = Robolectric.buildActivity(Hybridv3Container.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The bridge sits on the fragment's WebView under WebviewPlugin.WebviewPluginTAG.
        WebviewPlugin bridge = (WebviewPlugin) shadowOf(container.hybridv3Fragment.mWebview).getJavascriptInterface(WebviewPlugin.WebviewPluginTAG);
        assertNotNull("the page has no __CLIB bridge", bridge);
        // readFileSync takes a path relative to the package root and returns the file's text with
        // its trailing newline.
        assertEquals("<html>trip v3</html>\n", bridge.readFileSync("tripv3/index.html"));
    }
}
