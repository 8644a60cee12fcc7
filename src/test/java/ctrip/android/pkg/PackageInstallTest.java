/*
 * Tests package delivery in the started app: a web package installed through its deep link and
 * updated by a bsdiff diff, and a React Native bundle installed at start and opened from the home
 * page. serve puts a zip on the StandInServer and lists its metadata with the package service.
 * Each test then drives the app and waits with waitFor. Packages added to the shared server stay
 * there for later tests unless removed, as the second test does in its finally block.
 */
package ctrip.android.pkg;

import static android.bookingcar.ctrip.driver.base.DriverAppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.foundation.IntentUriHandlerActivity;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UrlUtil;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ctrip.android.hermes.HermesService;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.view.h5v2.view.H5PreRender;
import ctrip.crn.instance.CRNInstanceState;
import io.sigpipe.jbsdiff.Diff;
import stubs.server.PackageOperations;
import stubs.server.StandInServer;

/** Packages from the package service, in the started app: signed by the server, installed, and opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class PackageInstallTest {

    /** A package archive of the files named, each followed by its content. */
    private static byte[] zip(Object... files) throws Exception {
        // Arguments alternate name then bytes; an odd count or a wrong type throws while writing.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < files.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) files[i]));
                out.write((byte[]) files[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    /** The server holds file as the package id of product; the server signs it when it serves it. */
    private static JSONObject serve(StandInServer server, String product, String id, String type, int priority, byte[] file) {
        // The path holds product, id and length, so two packages with the same id, such as the
        // full and the diff of version 2, get distinct files when their sizes differ.
        String path = "/packages/" + product + "-" + id + "-" + file.length + ".zip";
        server.putFile(path, file, "application/zip");
        JSONObject served = new JSONObject();
        served.put("productCode", product);
        served.put("hybridPackageInfoID", id);
        served.put("packageType", type);
        // The path's leading slash is dropped because the base URL is joined directly in front of
        // it.
        served.put("pkgURL", server.httpBaseUrl() + path.substring(1));
        served.put("size", file.length);
        // The key is spelled as the package metadata uses it.
        served.put("priorityLeve", priority);
        PackageOperations.packages(server).add(served);
        return served;
    }

    @Test
    public void aWebPackageFromTheServerInstallsShowsItsPageAndTakesItsUpdateAsADiff() throws Exception {
        StandInServer server = StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        byte[] v1 = "<html>fares v1</html>".getBytes(StandardCharsets.UTF_8);
        byte[] v2 = "<html>fares v2, with tolls</html>".getBytes(StandardCharsets.UTF_8);
        // Version 1 is the only driverfares package the app can fetch at this point.
        serve(server, "driverfares", "1", "Hybrid", 100, zip("driverfares/index.html", v1));

        // the page's deep link: the container downloads the package, installs it and shows its page
        String page = Base64.encodeToString("/driverfares/index.html".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Robolectric.buildActivity(IntentUriHandlerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("czuchebao://wireless/h5?url=" + page + "&type=1"))).setup();
        H5PreRender container = Robolectric.buildActivity(H5PreRender.class, shadowOf(app).getNextStartedActivity()).setup().get();
        File index = new File(PackageUtil.getHybridModuleDirectoryPath("driverfares"), "index.html");
        // Waits until the web view exists and has loaded the installed index page; only then is
        // the file on disk read.
        waitFor("the page of the installed package was not shown", () -> container.h5Fragment.mWebView != null
                && String.valueOf(shadowOf(container.h5Fragment.mWebView).getLastLoadedUrl()).contains("driverfares/index.html"));
        assertEquals("<html>fares v1</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));

        // version 2, which the server gives the app that has version 1 as a diff of it
        JSONObject full = serve(server, "driverfares", "2", "Hybrid", 100, zip("driverfares/index.html", v2));
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // A bsdiff patch turning v1's bytes into v2's, the form the diff package carries per
        // changed file.
        Diff.diff(v1, v2, patch);
        // a diff package: each changed file's bsdiff patch and the MD5 of its new content
        JSONObject diff = serve(server, "driverfares", "2", "Hybrid", 100, zip("driverfares/index.html.diff", patch.toByteArray(),
                "driverfares/index.html.hash", StandInServer.md5Hex(v2).getBytes(StandardCharsets.UTF_8)));
        // These fields mark the listing as incremental from package id 1, the version installed
        // above.
        diff.put("increFlag", 1);
        diff.put("fromHybridPackageInfoID", "1");
        // Starts at code -1 so waitFor can tell "no answer yet" from a null error, which means
        // success.
        AtomicReference<Error> error = new AtomicReference<>(new Error(-1, "no answer"));
        PackageManager.downloadNewestPackageForProduct("driverfares", false, 0, new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel model, Error e) {
                error.set(e);
            }
        });
        waitFor("the diff was not merged", () -> error.get() == null || error.get().code != -1);
        assertNull(error.get());
        // Scans every request on the shared server for the full package's path; a match would mean
        // the diff was not used.
        boolean fullFetched = false;
        for (StandInServer.Received r : server.received()) {
            fullFetched |= r.path.equals(URI.create(full.getString("pkgURL")).getPath());
        }
        assertFalse("the full package was fetched", fullFetched);
        // the merged version waits beside the one in use until the product is installed again
        assertEquals("2", PackageUtil.getInBakPackageIfo("driverfares").getPkgId());
        assertTrue(PackageInstallManager.installPackageForProduct("driverfares"));
        assertEquals("<html>fares v2, with tolls</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
    }

    /** A device on which the app starts while the package service has a bundle that each app must have. */
    public static class BundleOnTheServer extends DriverAppStartTest.StandInApplication {
        /**
         * Static so the test can remove this listing from the shared server after the run.
         */
        static JSONObject served;

        @Override
        public void onCreate() {
            // Registered before super.onCreate, so the app's start-up package check already sees
            // the bundle.
            try {
                served = serve(StandInServer.shared(), "rn_fleet", "4", "ReactNative", 1, zip("rn_fleet/rn_business.jsbundle",
                        "__d(function(){},0);".getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failure to build the zip is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The start downloads and installs the bundle; its page, opened from the home, runs. */
    @Test
    @Config(application = BundleOnTheServer.class)
    public void theStartInstallsABundleTheAppMustHaveAndItsPageOpens() throws Exception {
        // the device binds the Hermes compile service that an installed bundle is compiled by
        Application app = RuntimeEnvironment.getApplication();
        // The bind is answered by a HermesService set up in-process, so the bundle can be compiled
        // when installed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HermesService.class),
                Robolectric.setupService(HermesService.class).onBind(null));
        try {
            // Waits until the start has installed the bundle, then checks it is package id 4.
            waitFor("the bundle was not installed", () -> PackageUtil.getInUsePackageIfo("rn_fleet") != null);
            assertEquals("4", PackageUtil.getInUsePackageIfo("rn_fleet").getPkgId());
            CRNBaseActivity page = openFromHome("/rn_fleet/_crn_config?CRNModuleName=Fleet&CRNType=1");
            assertEquals(CRNInstanceState.Ready, page.getReactInstanceManager().getCRNInstanceInfo().instanceState);
        } finally {
            // later starts in this JVM do not get it
            PackageOperations.packages(StandInServer.shared()).remove(BundleOnTheServer.served);
        }
    }

    /** The CRN page at url, as the home page opens it (H5Url.openCRNUrl). */
    public static CRNBaseActivity openFromHome(String url) throws ClassNotFoundException {
        // Launches the home activity with a launcher intent; its content's first child is the web
        // view that exposes the bridge.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ((CarH5UrlUtil) shadowOf(web).getJavascriptInterface(CarH5UrlUtil.BRIDGE_NAME)).openCRNUrl(url);
        // The bridge call starts the CRN page; its class is loaded from the intent, and if it is
        // not a CRNBaseActivity subclass, asSubclass throws ClassCastException.
        Intent page = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(CRNBaseActivity.class), page).setup().get();
    }
}
